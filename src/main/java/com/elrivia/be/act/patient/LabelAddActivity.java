/*
 * Builds a new patient group: the user types a group name, picks patients through
 * ChoosePatientActivity, and saves. The chosen patients live in the shared
 * BWApplication.selectUserHm map. onCreate clears that map, onActivityResult copies it into
 * mData4Show for the grid, and submitData turns its keys into the "mids" array of the JSON request
 * body. Saving runs DoctorApi.AddLabelPost in DataGetAsyncTask on the application's executor. The
 * back icon opens a confirm popup instead of leaving directly.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.patient.adapter.LabelUserAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelAddActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private EditText et_name;
    private LinearLayout tv_patient_add;
    private LinearLayout tv_patient_del;
    private LinearLayout lineaddordel;
    private GridView data_gv;
    private ImageView iv_name_check;
    private ImageView iv_name_clear;
    private RelativeLayout rl_empty_tip;//无数据时显示提示
    private TextView tv_addlables;//添加标签
    private TextView tv_empty_tip;//显示提示
    /**
     * Created in setViews from mData4Show and also used by onActivityResult and the delete toggle,
     * so setViews must have run before either of them.
     */
    LabelUserAdapter dataAdapter;
    /**
     * The adapter is built from this list, so onActivityResult clears and refills this same
     * instance and then notifies the adapter.
     */
    private List<PatientData> mData4Show = new ArrayList<PatientData>();
    /**
     * Starts false and flips on each tap of the delete button; every new value is pushed to the
     * adapter.
     */
    private boolean isDelMode = false;
    /**
     * Request code shared by both "add patient" entry points; onActivityResult refreshes the grid
     * only for this code.
     */
    private static final int PATIENT_RESULT = 2004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_label_add);
        // Both the list and the shared map are cleared, so a new group starts with no patients,
        // even if the map still held selections from an earlier screen.
        mData4Show.clear();
        BWApplication.selectUserHm.clear();
        // findViews must run first, because setViews uses the fields it assigns.
        findViews();
        setViews();
    }

    private void findViews() {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("新建分组");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("保存");
        mTopRightTv.setOnClickListener(onClick);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_patient_add = (LinearLayout) findViewById(R.id.tv_patient_add);
        tv_patient_del = (LinearLayout) findViewById(R.id.tv_patient_del);
        lineaddordel = (LinearLayout) findViewById(R.id.lineaddordel);
        data_gv = (GridView) findViewById(R.id.data_gv);
        iv_name_check = (ImageView) findViewById(R.id.iv_name_check);
        iv_name_clear = (ImageView) findViewById(R.id.iv_name_clear);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_addlables = (TextView) findViewById(R.id.tv_empty_bottom_tip);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
    }

    private void setViews() {
        iv_name_clear.setOnClickListener(onClick);
        tv_patient_add.setOnClickListener(onClick);
        tv_patient_del.setOnClickListener(onClick);
        // onCreate has just cleared the list, so the first call takes this empty branch: it shows
        // the tip with its add link and hides the add/delete bar.
        if (mData4Show != null && mData4Show.size() == 0) {
            tv_empty_tip.setText("您暂时还未添加患者哦～");
            tv_addlables.setText("添加患者");
            if (rl_empty_tip.getVisibility() != View.VISIBLE) {
                rl_empty_tip.setVisibility(View.VISIBLE);
            }
            if (lineaddordel.getVisibility() != View.GONE) {
                lineaddordel.setVisibility(View.GONE);
            }
            if (tv_addlables.getVisibility() != View.VISIBLE) {
                tv_addlables.setVisibility(View.VISIBLE);
            }
            // Opens the same patient chooser as the tv_patient_add button, with the "showLabel"
            // extra set to true.
            tv_addlables.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LabelAddActivity.this, ChoosePatientActivity.class);
                    intent.putExtra("showLabel", true);
                    startActivityForResult(intent, PATIENT_RESULT);
                }
            });
        } else {
            if (rl_empty_tip.getVisibility() != View.GONE) {
                rl_empty_tip.setVisibility(View.GONE);
            }
            if (lineaddordel.getVisibility() != View.VISIBLE) {
                lineaddordel.setVisibility(View.VISIBLE);
            }
        }

        dataAdapter = new LabelUserAdapter(this, mData4Show);
        data_gv.setAdapter(dataAdapter);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single space, shows the clear button and the OK icon;
                // the stricter check happens at save time through StringUtil.isEmpty.
                if (s.length() > 0) {
                    iv_name_clear.setVisibility(View.VISIBLE);
                    iv_name_check.setImageResource(R.drawable.ic_acc_ok);
                } else {
                    iv_name_clear.setVisibility(View.GONE);
                    iv_name_check.setImageResource(R.drawable.ic_acc_wrong_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * One shared listener for the title bar and the form, routed by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    // Back does not close the screen directly; the popup lets the user save first
                    // or leave.
                    showTipPopWindow();
                    break;
                case R.id.right_tv:
                    submitData();
                    break;
                case R.id.iv_name_clear:
                    et_name.setText("");
                    break;
                case R.id.tv_patient_add:
                    Intent intent = new Intent(LabelAddActivity.this, ChoosePatientActivity.class);
                    intent.putExtra("showLabel", true);
                    startActivityForResult(intent, PATIENT_RESULT);
                    break;
                case R.id.tv_patient_del:
                    isDelMode = !isDelMode;
                    dataAdapter.setDelMode(isDelMode);
                    dataAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 上传数据
     */
    private void submitData() {
        // The name is validated before anything is built; an empty name shows a toast and nothing
        // is sent.
        String lableName = et_name.getText().toString();
        if (StringUtil.isEmpty(lableName)) {
            Toast.makeText(BWApplication.getInstance(), "分组名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("label_name", lableName);
            JSONArray mids_array = new JSONArray();
            // Each map key is parsed as an integer id. For example, keys "15" and "8" with the
            // name "A" give {"label_name":"A","mids":[15,8]} (order follows the map's iteration).
            // An empty map sends "mids":[]. A non-numeric key throws, the catch below swallows it,
            // and the body is still sent without "mids".
            for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                mids_array.put(Integer.valueOf(entry.getKey()));
            }
            obj.put("mids", mids_array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataGetAsyncTask dataGetAsyncTask = new DataGetAsyncTask();
        // Runs on the application's executor rather than AsyncTask's default serial one; the JSON
        // string becomes arg[0] in doInBackground.
        dataGetAsyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), obj.toString());
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog opened here is closed in onPostExecute whatever the outcome.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... arg) {
            // Runs off the main thread and returns the API's reply text as is.
            return restApi.AddLabelPost(arg[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Only the exact reply "Request Success" counts as saved; any other text is shown to
            // the user as a toast, and the screen stays open.
            if (result.equals("Request Success")) {
                // Clearing the shared map keeps this group's patients from appearing as
                // preselected elsewhere.
                BWApplication.selectUserHm.clear();
                ViewHub.showivToast("保存成功");
                LabelAddActivity.this.finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Results other than RESULT_OK are ignored, so cancelling the chooser leaves the grid
        // unchanged.
        if (arg1 == RESULT_OK) {
            if (arg0 == PATIENT_RESULT) {
                // The list is rebuilt from the whole map each time, so it mirrors the map's
                // current contents instead of adding to earlier picks.
                mData4Show.clear();
                for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                    mData4Show.add(entry.getValue());
                    dataAdapter.notifyDataSetChanged();
                }

                // Same visibility rule as setViews: with no patients, show the empty tip and hide
                // the add/delete bar; otherwise the reverse.
                if (mData4Show.size() == 0) {
                    if (rl_empty_tip.getVisibility() != View.VISIBLE) {
                        rl_empty_tip.setVisibility(View.VISIBLE);
                    }
                    if (lineaddordel.getVisibility() != View.GONE) {
                        lineaddordel.setVisibility(View.GONE);
                    }
                } else {
                    if (rl_empty_tip.getVisibility() != View.GONE) {
                        rl_empty_tip.setVisibility(View.GONE);
                    }
                    if (lineaddordel.getVisibility() != View.VISIBLE) {
                        lineaddordel.setVisibility(View.VISIBLE);
                    }
                }
            }
            super.onActivityResult(arg0, arg1, arg2);
        }
    }

    /**
     * Pop提示
     */
    private void showTipPopWindow() {
        View menuView = LayoutInflater.from(LabelAddActivity.this).inflate(R.layout.pop_common_dlg, null);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup covers the whole window; true
        // makes it focusable.
        final PopupWindow popupWindow = new PopupWindow(menuView, -1, -1, true);
        TextView tv_item_ok = (TextView) menuView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) menuView.findViewById(R.id.tv_item_cancel);
        TextView tv_title = (TextView) menuView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) menuView.findViewById(R.id.tv_content);
        tv_title.setText("提示");
        tv_content.setText("尚未保存内容，是否先保存？");

        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Saving from the popup still goes through the name check, so an empty name leaves
                // the user on this screen with a toast.
                submitData();
            }
        });

        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Leaves without saving; the shared map is not cleared here but is cleared on the
                // next onCreate.
                finish();
            }
        });

        //设置PopupWindow其它属性
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // With a background drawable set, touching outside the content dismisses the popup, which
        // triggers the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        try {
            menuView.measure(0, 0);
        } catch (Exception e) {
        }
        // 设置背景颜色变暗
        backgroundAlpha(0.7f);
        // The window is dimmed to 0.7 before showing. The listener set next restores it to 1 on
        // every dismiss, whether by OK, cancel or an outside touch.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);
        // 窗口关闭时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, so 0.7 dims everything behind the popup
        // and 1 restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
