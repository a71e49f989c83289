/*
 * Collects a doctor's basic profile (name, gender, hospital, department, title, expertise,
 * introduction) and posts it as JSON, then opens the professional-authentication screen. Each
 * field is a tappable label that opens either another screen for a result or a bottom popup; every
 * answer flows back into the labels and into the `mSex`, `mHispitalId`, `mHispitalName` and
 * department id fields. After each change, `checkEdit` decides whether the submit button looks
 * enabled. Outside plain registration, a background task first loads the existing profile, and
 * `refreshUI` copies it into the same labels and state.
 */
package com.elrivia.be.act.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChooseDeptActivity;
import com.elrivia.be.act.common.ChooseHospitalActivity;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.act.person.AuthProfessionActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.utils.XhViewUtlis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：填写基本信息
 */
public class RegisterStep2Activity extends BaseActivity {
    /**
     * The fields are plain TextViews, not edit boxes: their text changes only through picker
     * results, popups or `refreshUI`, and submit reads it back from here.
     */
    private TextView mNameEt;
    private TextView mSexEt;
    private TextView mHospitalEt;
    private TextView mDeptEt;
    private TextView mTitleEt;
    private TextView mHobbyEt;
    private TextView mIntroEt;
    private TextView mSubmitTv;
    private ImageView mTopLeftIv;

    /**
     * Request codes passed to `startActivityForResult`; `onActivityResult` switches on them to
     * decide which label and state a returned Intent updates, so they must stay distinct.
     */
    private static final int NAME_RESULT = 2001;
    private static final int HOSPITAL_RESULT = 2002;
    private static final int DEPT_RESULT = 2003;
    private static final int HOBBY_RESULT = 2004;
    private static final int INTRO_RESULT = 2005;

    /**
     * Gender code sent as `Gender`; -1 means not yet chosen, and both `checkEdit` and the submit
     * check test for exactly -1.
     */
    private int mSex = -1;  // -1 未填写
    /**
     * -1 means no hospital chosen. It is set from `ChooseHospitalActivity`'s result or from the
     * loaded profile, and sent as `HispitalId`.
     */
    private int mHispitalId = -1;//选择的医院ID
    private String mHispitalName = "";//选择的医院名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_register_2);
        BWApplication.getInstance().addRActivity(this);
        findViews();
        setViews();
        try {
            // The profile is fetched unless the `isRegister` extra is true; a missing extra
            // defaults to false, so the fetch runs.
            if (!getIntent().getBooleanExtra("isRegister", false)) {
                // 获取用户信息
                new DataInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("填写信息");

        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mNameEt = findViewById(R.id.et_name);
        mSexEt = findViewById(R.id.et_sex);
        mHospitalEt = findViewById(R.id.et_hospital);
        mDeptEt = findViewById(R.id.et_dept);
        mTitleEt = findViewById(R.id.et_title);
        mHobbyEt = findViewById(R.id.et_hobby);
        mIntroEt = findViewById(R.id.et_intro);

        mSubmitTv = findViewById(R.id.tv_confirm);
        // The submit button starts in its disabled look until `checkEdit` finds every required
        // value present.
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, false);
    }

    /**
     * Sets the submit button's look only; a tap on it still runs the full validation in `onClick`.
     * `sex` and `hispitalid` are reduced to "1" or "" so that all five requirements become a
     * single length test.
     */
    private void checkEdit() {
        String name = mNameEt.getText().toString();
        String dept = mDeptEt.getText().toString();
        String title = mTitleEt.getText().toString();

        String sex = "";
        if (mSex != -1) {
            sex = "1";
        }

        String hispitalid = "";
        if (mHispitalId != -1) {
            hispitalid = "1";
        }

        // Hobby and introduction are optional. For example, name "A", dept "B", title "C" with
        // mSex 0 and mHispitalId 12 gives the enabled look, but mHispitalId -1 gives the disabled
        // one.
        if (name.length() > 0 && dept.length() > 0 && title.length() > 0 && sex.length() > 0 && hispitalid.length() > 0) {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, true);
        } else {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, false);
        }
    }

    private void setViews() {
        // Every field and the submit button share one listener, which branches on the clicked
        // view's id.
        mNameEt.setOnClickListener(onClick);
        mSexEt.setOnClickListener(onClick);
        mHospitalEt.setOnClickListener(onClick);
        mDeptEt.setOnClickListener(onClick);
        mTitleEt.setOnClickListener(onClick);
        mHobbyEt.setOnClickListener(onClick);
        mIntroEt.setOnClickListener(onClick);
        mSubmitTv.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.et_name) {
                Intent intent1 = new Intent(XHThis, InputActivity.class);
                intent1.putExtra("hint", "请输入真实姓名");
                intent1.putExtra("isSingle", true);
                intent1.putExtra("title", "姓名");
                // The current text goes to `InputActivity` as `content`, so reopening the name
                // screen shows what was entered before.
                intent1.putExtra("content", mNameEt.getText().toString());
                intent1.putExtra("des", "请务必填写真实姓名，否则将影响身份认证");
                startActivityForResult(intent1, NAME_RESULT);

            } else if (id == R.id.et_sex) {
                showSexPopWindow();
            } else if (id == R.id.et_hospital) {
                Intent intent2 = new Intent(XHThis, ChooseHospitalActivity.class);
                startActivityForResult(intent2, HOSPITAL_RESULT);
            } else if (id == R.id.et_dept) {
                Intent intent3 = new Intent(XHThis, ChooseDeptActivity.class);
                // The last department ids go back to the chooser; both are empty strings until a
                // first `DEPT_RESULT` arrives.
                intent3.putExtra("selectDeptId", selectDeptId);
                intent3.putExtra("selectDeptChildId", selectDeptChildId);
                startActivityForResult(intent3, DEPT_RESULT);
            } else if (id == R.id.et_title) {
                showTitlePopWindow();
            } else if (id == R.id.et_hobby) {
                Intent intent4 = new Intent(XHThis, InputActivity.class);
                intent4.putExtra("hint", "请填写您擅长的领域、病种以及研究方向等…");
                intent4.putExtra("isSingle", false);
                intent4.putExtra("title", "擅长");
                intent4.putExtra("content", mHobbyEt.getText().toString());
                startActivityForResult(intent4, HOBBY_RESULT);
            } else if (id == R.id.et_intro) {
                Intent intent5 = new Intent(XHThis, InputActivity.class);
                intent5.putExtra("hint", "请填写您的职称、经历以及医学相关荣誉等…");
                intent5.putExtra("isSingle", false);
                intent5.putExtra("title", "简介");
                intent5.putExtra("content", mIntroEt.getText().toString());
                startActivityForResult(intent5, INTRO_RESULT);

            } else if (id == R.id.tv_confirm) { // 提交
                // Submit validation runs in a fixed order (name, department, gender, hospital,
                // title); the first failure shows a toast and returns before any request is built.
                String name = mNameEt.getText().toString();
                String dept = mDeptEt.getText().toString();
                String title = mTitleEt.getText().toString();
                String hobby = mHobbyEt.getText().toString();
                String intro = mIntroEt.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(dept)) {
                    Toast.makeText(getApplicationContext(), "请选择科室", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSex == -1) {
                    Toast.makeText(getApplicationContext(), "请选择性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mHispitalId == -1) {
                    Toast.makeText(getApplicationContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(title)) {
                    Toast.makeText(getApplicationContext(), "请选择职称", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Server keys: the department label goes as `CustName`, and expertise as `Remark`.
                // A `JSONException` is only printed, and the request is still sent with whatever
                // was put.
                JSONObject parameterObject = new JSONObject();
                try {
                    // The record is addressed by the user id kept in `PreferenceUtils`.
                    parameterObject.put("pkid", PreferenceUtils.getInstance().getUserObjId());
                    parameterObject.put("Name", name);
                    parameterObject.put("Gender", mSex);
                    parameterObject.put("HispitalId", mHispitalId);
                    parameterObject.put("HispitalName", mHispitalName);
                    parameterObject.put("CustName", dept);
                    parameterObject.put("Title", title);
                    parameterObject.put("Introduction", intro);
                    parameterObject.put("Remark", hobby);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.log("i", "SubmitInfoAsyncTask===", parameterObject.toString());
                // The JSON is handed over as a string, and the task reads it as `params[0]`.
                new SubmitInfoAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
                        new String[]{parameterObject.toString()});
            }
        }
    };

    // 刷新显示数据
    private void refreshUI() {
        // Reads the profile kept on `BWApplication`, not the task's result string. If the stored
        // name is empty, it returns before filling anything and before `checkEdit`, leaving the
        // form blank.
        UserData userData = BWApplication.getInstance().getUserData();
        if (userData != null) {
            if (StringUtil.isEmpty(userData.getName())) {
                return;
            }
            // Appending "" turns a null getter value into the text "null" rather than passing null
            // to `setText`.
            mNameEt.setText(userData.getName() + "");
            mSexEt.setText(userData.getGender() + "");
            mHospitalEt.setText(userData.getHospitalName() + "");
            mDeptEt.setText(userData.getCustName() + "");
            mTitleEt.setText(userData.getTitle() + "");
            mHobbyEt.setText(userData.getRemark() + "");
            mIntroEt.setText(userData.getIntroduction() + "");

            // The gender label is mapped back to an `mSex` code so that the submit checks pass for
            // a loaded profile; any other non-empty text leaves `mSex` unchanged.
            if (StringUtil.isEmpty(userData.getGender())) {
                mSex = -1;
            } else {
                if (userData.getGender().equals("男")) {
                    mSex = 0;
                }
                if (userData.getGender().equals("女")) {
                    mSex = 1;
                }
            }

            // The hospital id is restored only when the profile has one; otherwise `mHispitalId`
            // keeps its current value, -1 on a fresh screen.
            if (!StringUtil.isEmpty(userData.getHispitalId())) {
                mHispitalId = Integer.valueOf(userData.getHispitalId());
                mHispitalName = userData.getHospitalName();
            }

        }
        checkEdit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only `RESULT_OK` is handled; a cancelled picker leaves every label and field unchanged
        // and skips `checkEdit`.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case NAME_RESULT:
                    String name = data.getStringExtra("content");
                    mNameEt.setText(name + "");
                    break;
                case HOSPITAL_RESULT:
                    mHispitalName = data.getStringExtra("selectName");
                    // If the chooser returns no `selectId`, the default 0 is stored, and
                    // `checkEdit` treats that as chosen because only -1 means unset.
                    mHispitalId = data.getIntExtra("selectId", 0);
                    mHospitalEt.setText(mHispitalName + "");
                    break;
                case DEPT_RESULT:
                    // The label shows the child department's name, while both ids are kept so the
                    // next `ChooseDeptActivity` launch can preselect them.
                    String deptName = data.getStringExtra("selectDeptChildName");
                    selectDeptId = data.getStringExtra("selectDeptId");
                    selectDeptChildId = data.getStringExtra("selectDeptChildId");
                    mDeptEt.setText(deptName + "");
                    break;
                case HOBBY_RESULT:
                    String hobby = data.getStringExtra("content");
                    mHobbyEt.setText(hobby + "");
                    break;
                case INTRO_RESULT:
                    String intro = data.getStringExtra("content");
                    mIntroEt.setText(intro + "");
                    break;
            }
            checkEdit();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 请求成功 跳转至下一页面
    private void requestSuccess() {
        // `regFlag` true tells the authentication screen it is part of registration. This activity
        // is not finished, so it stays on the back stack.
        Intent intent = new Intent(XHThis, AuthProfessionActivity.class);
        intent.putExtra("regFlag", true);//注册流程调转认证界面
        startActivity(intent);
    }

    // 获取信息
    private class DataInfoGetAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi = new UserApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return userApi.DoctorInfoGet(PreferenceUtils.getInstance().getUserObjId());
        }

        @Override
        protected void onPostExecute(String result) {
            BWApplication.getInstance().dismissDialog();
            if (result.equals("Request Success")) {
                refreshUI();
            }
            super.onPostExecute(result);
        }

    }

    // 提交界面信息
    private class SubmitInfoAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi = new UserApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");

        }

        @Override
        protected String doInBackground(String... params) {
            return userApi.saveBasicInfoPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();

            if (result.equals("Request Success")) {
                requestSuccess();
            } else {
                ViewHub.showShortToast(XHThis, result);
            }
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 性别选择
    private void showSexPopWindow() {
        // Bottom popup with two gender items and a `view_out` area. Each item sets `mSex` and the
        // label text, dismisses, then calls `checkEdit`.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_sex_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        TextView item_pop_1 = contentView.findViewById(R.id.item_popupwindows_1);
        TextView item_pop_2 = contentView.findViewById(R.id.item_popupwindows_2);

        contentView.findViewById(R.id.view_out).setOnClickListener(v -> popupWindow.dismiss());

        item_pop_1.setOnClickListener(v -> {
            mSex = 1;

            mSexEt.setText("男");
            popupWindow.dismiss();
            checkEdit();
        });
        item_pop_2.setOnClickListener(v -> {
            mSex = 0;
            mSexEt.setText("女");
            popupWindow.dismiss();
            checkEdit();
        });
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setOutsideTouchable(true);
        try {
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window is dimmed to 0.7 before showing, and the dismiss listener restores 1, so
        // every way of closing the popup undoes the dimming.
        backgroundAlpha(0.7f);// 设置背景色的透明度
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), android.view.Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
        // popupWindow消失的时候恢复成原来的背景色值
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));

    }

    // 职称选择
    private void showTitlePopWindow() {
        // Bottom popup with four title items; the tapped item's own text is copied into
        // `mTitleEt`, so the options come from the layout rather than this code.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_doctitle_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);

        contentView.findViewById(R.id.view_out).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView item_pop_1 = contentView.findViewById(R.id.item_popupwindows_1);
        TextView item_pop_2 = contentView.findViewById(R.id.item_popupwindows_2);
        TextView item_pop_3 = contentView.findViewById(R.id.item_popupwindows_3);
        TextView item_pop_4 = contentView.findViewById(R.id.item_popupwindows_4);
        item_pop_1.setOnClickListener(v -> {
            mTitleEt.setText(item_pop_1.getText().toString());
            popupWindow.dismiss();
            checkEdit();
        });
        item_pop_2.setOnClickListener(v -> {
            mTitleEt.setText(item_pop_2.getText().toString());
            popupWindow.dismiss();
            checkEdit();
        });
        item_pop_3.setOnClickListener(v -> {
            mTitleEt.setText(item_pop_3.getText().toString());
            popupWindow.dismiss();
            checkEdit();
        });
        item_pop_4.setOnClickListener(v -> {
            mTitleEt.setText(item_pop_4.getText().toString());
            popupWindow.dismiss();
            checkEdit();
        });

        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);// 设置背景色的透明度
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), android.view.Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
        // popupWindow消失的时候恢复成原来的背景色值
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Department ids returned by `ChooseDeptActivity`, used only to preselect on the next launch;
     * the submitted JSON carries the department name, not these ids.
     */
    String selectDeptId = "", selectDeptChildId = "";
}
