/*
 * Loads one label (patient group) by the id passed in the launching Intent, shows its name and
 * patients in a grid, and lets the user rename it, change its patients or delete it. The static
 * map BWApplication.selectUserHm holds the current selection keyed by patient mid, and dataAllHm
 * keeps the membership as first loaded. The detail load fills both, and each return from the
 * picker started with PATIENT_RESULT rebuilds the grid from the shared map. Saving compares the
 * two maps into removed and added id lists and posts them. A successful save or delete, and
 * onDestroy, clear the shared map.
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
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.LabelData;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelEditActivity extends BaseActivity {

    private View view_manager;
    private TextView tv_del;
    private ImageView iv_name_clear;
    private EditText et_name;
    private LinearLayout tv_patient_add;
    private LinearLayout tv_patient_del;
    private TextView tv_addlables;
    private LinearLayout lineaddordel;
    private GridView data_gv;
    LabelUserAdapter dataAdapter;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;

    /**
     * Rows shown by the grid. The adapter holds this same list instance, so it is cleared and
     * refilled in place, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<PatientData> mData4Show = new ArrayList<PatientData>();
    /**
     * Patient mids that were in the group when the detail was loaded; the values are empty strings
     * and only the keys are read. submitData compares this baseline with the current selection.
     */
    private Map<String, String> dataAllHm = new HashMap<String, String>();

    /**
     * Toggled by tv_patient_del and passed to the adapter with setDelMode.
     */
    private boolean isDelMode = false;


    /**topbar相关*/
    private ImageView mTopLeftIv;
    private TextView mTopRightTv, addpeople;

    /**
     * Request code for ChoosePatientActivity; onActivityResult rebuilds the grid only for this
     * code.
     */
    private final static int PATIENT_RESULT = 2004;

    //标签id
    private int labelId = 0;

    private LabelData mLabelData;

    private ImageView iv_name_check;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_label_edit);

        // Falls back to 0 when the extra is absent; this one id is used by the detail, save and
        // delete requests.
        labelId = getIntent().getIntExtra("labelId", 0);

        findViews();
        setViews();

        // The views and adapter must exist before this starts, because onPostExecute writes to
        // them. The task runs on the application's executor service.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    /**
     * find views by ids
     */
    private void findViews() {
        //top bar
        ((TextView) findViewById(R.id.title_tv)).setText("编辑分组");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        //rightView
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("保存");
        mTopRightTv.setOnClickListener(onClick);

        addpeople = (TextView) findViewById(R.id.addpeople);
        addpeople.setOnClickListener(onClick);

        et_name = (EditText) findViewById(R.id.et_name);
        tv_patient_add = (LinearLayout) findViewById(R.id.tv_patient_add);
        tv_patient_del = (LinearLayout) findViewById(R.id.tv_patient_del);
        tv_del = (TextView) findViewById(R.id.tv_del);

        data_gv = (GridView) findViewById(R.id.data_gv);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_addlables = (TextView) findViewById(R.id.tv_addlables);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        lineaddordel = (LinearLayout) findViewById(R.id.lineaddordel);
        view_manager = findViewById(R.id.view_manager);

        iv_name_check = (ImageView) findViewById(R.id.iv_name_check);
        iv_name_clear = (ImageView) findViewById(R.id.iv_name_clear);
    }

    /**
     * set view properties & add listeners
     */
    private void setViews() {
        tv_del.setVisibility(View.VISIBLE);
        iv_name_clear.setOnClickListener(onClick);
        tv_patient_add.setOnClickListener(onClick);
        tv_patient_del.setOnClickListener(onClick);
        tv_del.setOnClickListener(onClick);

        // Because the adapter is given mData4Show itself, later edits to that list appear after
        // notifyDataSetChanged.
        dataAdapter = new LabelUserAdapter(this, mData4Show);
        data_gv.setAdapter(dataAdapter);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 保存分组名称
     */
    private void submitData() {
        String group_name = et_name.getText().toString();
        // A name that StringUtil.isEmpty rejects ends the save with a toast and sends no request.
        if (StringUtil.isEmpty(group_name)) {
            Toast.makeText(BWApplication.getInstance(), "分组名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("label", labelId);
            jsonObject.put("label_name", group_name);
            JSONArray jsonArray = new JSONArray();
            // del_patients gets each loaded mid missing from the selection, add_patients each
            // selected mid missing from the baseline. Example: loaded {1,2,3}, selected {2,3,4}
            // gives del [1] and add [4]; an unchanged selection gives two empty arrays. Keys are
            // sent as integers parsed from the string mids.
            for (Map.Entry<String, String> entry : dataAllHm.entrySet()) {
                if (!BWApplication.selectUserHm.containsKey(entry.getKey())) {
                    jsonArray.put((Integer.valueOf((entry.getKey()))));
                }
            }
            jsonObject.put("del_patients", jsonArray);

            JSONArray jsonArray2 = new JSONArray();
            for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                if (!dataAllHm.containsKey(entry.getKey())) {
                    jsonArray2.put((Integer.valueOf((entry.getKey()))));
                }
            }
            jsonObject.put("add_patients", jsonArray2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is the task's only parameter and is read there as params[0].
        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), jsonObject.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == PATIENT_RESULT) {
                // The grid is rebuilt from the whole shared selection, in that map's iteration
                // order, not merged with the old rows.
                mData4Show.clear();
                for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                    mData4Show.add(entry.getValue());
                }
                dataAdapter.notifyDataSetChanged();
                // With no patients the empty tip and the addpeople button show and the add/remove
                // bar and its divider hide; with patients each of these is reversed.
                if (mData4Show.size() == 0) {
                    if (rl_empty_tip.getVisibility() != View.VISIBLE) {
                        rl_empty_tip.setVisibility(View.VISIBLE);
                    }

                    if (lineaddordel.getVisibility() != View.GONE) {
                        lineaddordel.setVisibility(View.GONE);
                        view_manager.setVisibility(View.GONE);
                    }
                    if (addpeople.getVisibility() != View.VISIBLE) {
                        addpeople.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rl_empty_tip.getVisibility() != View.GONE) {
                        rl_empty_tip.setVisibility(View.GONE);
                    }
                    if (lineaddordel.getVisibility() != View.VISIBLE) {
                        lineaddordel.setVisibility(View.VISIBLE);
                        view_manager.setVisibility(View.VISIBLE);
                    }
                    // Once patients are shown, addpeople is hidden; the empty branch above makes
                    // it visible again.
                    if (addpeople.getVisibility() != View.GONE) {
                        addpeople.setVisibility(View.GONE);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 监听事件
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back asks whether to save first, the right text saves, tv_patient_add and addpeople
            // both open the picker with showLabel set, tv_patient_del toggles delete mode, and
            // tv_del asks before deleting the label.
            int id = view.getId();
            if (id == R.id.left_iv) {/**返回*/
                showTipPopWindow();
            } else if (id == R.id.right_tv) {/**保存*/
                submitData();
            } else if (id == R.id.iv_name_clear) {
                et_name.setText("");
            } else if (id == R.id.tv_patient_add) {
                Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
                intent.putExtra("showLabel", true);
                startActivityForResult(intent, PATIENT_RESULT);
            } else if (id == R.id.tv_patient_del) {
                isDelMode = !isDelMode;
                // The adapter gets the new mode and is notified so the visible cells redraw.
                dataAdapter.setDelMode(isDelMode);
                dataAdapter.notifyDataSetChanged();
            } else if (id == R.id.tv_del) {
                showDelTipPopWindow();
            } else if (id == R.id.addpeople) {
                Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
                intent.putExtra("showLabel", true);
                startActivityForResult(intent, PATIENT_RESULT);
            }
        }
    };

    /**
     * 编辑返回，未保存提示
     */
    private void showTipPopWindow() {
        // Confirm dismisses the popup and saves, so the screen closes only if that save succeeds;
        // cancel dismisses and finishes without saving.
        View localView = LayoutInflater.from(LabelEditActivity.this).inflate(R.layout.pop_content_sureandcancel, null);
        // The -1 sizes make the popup fill the screen, and true makes it focusable.
        final PopupWindow popWindow = new PopupWindow(localView, -1, -1, true);
        TextView tv_item_ok = (TextView) localView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) localView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) localView.findViewById(R.id.tv_content);
        tv_content.setText("尚未保存内容，是否先保存？");
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                submitData();
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                finish();
            }
        });

        // A background drawable plus outside-touchable lets a tap outside dismiss the popup. The
        // window dims to 0.7 while it shows, and the dismiss listener sets it back to 1 whichever
        // way the popup closes.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popWindow.setBackgroundDrawable(dw);
        popWindow.setOutsideTouchable(true);
        try {
            localView.measure(0, 0);
        } catch (Exception e) {
        }
        backgroundAlpha(0.7f);

        popWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * 点击删除分组提示
     */
    private void showDelTipPopWindow() {
        View localView = LayoutInflater.from(LabelEditActivity.this).inflate(R.layout.pop_content_sureandcancel, null);
        // Same full-screen focusable popup as the unsaved prompt, with delete wording.
        final PopupWindow popWindow = new PopupWindow(localView, -1, -1, true);
        TextView tv_item_ok = (TextView) localView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) localView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) localView.findViewById(R.id.tv_content);
        tv_content.setText("是否确认删除此分组？");
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The delete request starts only after confirmation, and the screen closes only
                // when the server reports success.
                new DataDelPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        ColorDrawable dw = new ColorDrawable(0x33000000);
        popWindow.setBackgroundDrawable(dw);
        popWindow.setOutsideTouchable(true);
        try {
            localView.measure(0, 0);
        } catch (Exception e) {
        }
        backgroundAlpha(0.7f);

        popWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    //窗口的背景透明度
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of this activity's whole window: 0.7 dims it behind a popup, 1 restores
        // it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Both onPause and onResume close any dialog the application is showing; an exception
            // from that is ignored.
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection lives in the application, so it is emptied here and the next screen that
        // uses it starts with none.
        BWApplication.selectUserHm.clear();
    }

    /**
     * 访问服务器
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Each task makes its own DoctorApi, and onPostExecute reads the parsed detail from this
         * same instance after doInBackground has filled it.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns a status string: "Request Success" means the detail was parsed; any other
            // text is shown to the user as is.
            return restApi.LabelDetailGet(labelId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                mLabelData = restApi.getLabelData();
                // The selection and the grid rows are reset before refilling, so a repeated load
                // does not duplicate patients.
                BWApplication.selectUserHm.clear();
                mData4Show.clear();
                if (mLabelData != null) {
                    et_name.setText(mLabelData.getName() + "");
                    // Puts the cursor after the last character of the loaded name.
                    et_name.setSelection(et_name.getText().toString().length());
                    if (mLabelData.getUserList() != null && mLabelData.getUserList().size() > 0) {
                        mData4Show.addAll(mLabelData.getUserList());
                        for (int i = 0; i < mLabelData.getUserList().size(); i++) {
                            // Each loaded patient goes into both the baseline and the selection
                            // under its mid, so saving without changes sends empty add and delete
                            // lists.
                            dataAllHm.put(mLabelData.getUserList().get(i).getMid(), "");
                            BWApplication.selectUserHm.put(mLabelData.getUserList().get(i).getMid(), mLabelData.getUserList().get(i));
                        }
                    }
                    dataAdapter.notifyDataSetChanged();
                }
                // An empty group shows the empty tip and hides the add/remove bar and divider;
                // tv_addlables gets a listener that opens the picker for PATIENT_RESULT.
                if (mData4Show != null && mData4Show.size() == 0) {
                    tv_empty_tip.setText("您暂时还未添加患者哦～");
                    tv_addlables.setText("添加患者");

                    if (rl_empty_tip.getVisibility() != View.VISIBLE) {
                        rl_empty_tip.setVisibility(View.VISIBLE);
                    }
                    if (lineaddordel.getVisibility() != View.GONE) {
                        lineaddordel.setVisibility(View.GONE);
                        view_manager.setVisibility(View.GONE);
                    }
                    if (tv_addlables.getVisibility() != View.GONE) {
                        tv_addlables.setVisibility(View.GONE);
                    }
                    tv_addlables.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
                            intent.putExtra("showLabel", true);
                            startActivityForResult(intent, PATIENT_RESULT);
                        }
                    });
                } else {
                    // A non-empty group shows the add/remove bar and divider and hides the empty
                    // tip and addpeople.
                    if (rl_empty_tip.getVisibility() != View.GONE) {
                        rl_empty_tip.setVisibility(View.GONE);
                    }
                    if (lineaddordel.getVisibility() != View.VISIBLE) {
                        lineaddordel.setVisibility(View.VISIBLE);
                        view_manager.setVisibility(View.VISIBLE);
                    }
                    if (addpeople.getVisibility() != View.GONE) {
                        addpeople.setVisibility(View.GONE);
                    }
                }
            } else {
                // On failure the message is shown and the views keep what setViews gave them.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * @des 提交编辑分组数据
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the label id, name and add/delete lists built by submitData.
            return restApi.SavePatientLabelPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                // On success the shared selection is cleared before the screen closes; on failure
                // the screen stays so the user can retry.
                BWApplication.selectUserHm.clear();
                Toast.makeText(BWApplication.getInstance(), "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * @des 删除患者分组
     */
    private class DataDelPostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only labelId is sent; the screen's edits play no part in the delete.
            return restApi.DelPatientLabelPost(labelId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                BWApplication.selectUserHm.clear();
                Toast.makeText(BWApplication.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
