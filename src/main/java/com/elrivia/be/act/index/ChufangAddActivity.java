/*
 * Screen for creating or editing a saved prescription, made of a diagnosis text and a list of
 * drugs. When an "itemId" extra is present, the recipe is loaded in the background and passed to
 * refreshUI, and the screen switches to edit mode with a top-bar save button and a delete bar;
 * otherwise only the bottom save button shows. The drug list mDataDrug4Show is mirrored in the
 * shared map BWApplication.selectDrugHm, keyed by drug id, which the picking and editing screens
 * also use; after they return, the list is rebuilt from that map. Saving validates input, builds
 * JSON with recipe_id, diagnosis and drugs, and posts it through DataPostAsyncTask, with isClick
 * blocking repeat submits.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.ChufangAddDrugAdapter;
import com.elrivia.be.activity.ClinicalDiagnosisActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.constant.Constant;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.utils.DiagnosisUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用处方详情
 */
public class ChufangAddActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's reference is not wiped by an older one being destroyed.
     */
    public static ChufangAddActivity mInstance;
    /**
     * Request code for the drug picker; the diagnosis screen uses the literal 100 instead.
     */
    private static final int DATA_RESULT = 2001;
    /**
     * Taken from the loaded recipe's current check id.
     */
    private int checkId = 0;// 诊断Id
    /**
     * Diagnosis text shown in et_bed, from the loaded recipe or from the diagnosis screen's
     * "content" result.
     */
    private String checkResult = "";// 诊断结果
    /**
     * Set to true just before submitData and reset only when the post fails (success finishes the
     * screen), so the three save paths cannot send a second request while one is in flight.
     */
    private boolean isClick = false;
    private RecipeData itemData;

    /**
     * Backs the adapter and holds per-row selection flags; after picks and deletes it is rebuilt
     * from BWApplication.selectDrugHm, so the map decides which drugs are present.
     */
    private List<DrugData> mDataDrug4Show = new ArrayList<>();

    private LinearLayout ll_beds, lineselall, linedel;
    private RelativeLayout rl_add;
    private View viewbed;
    private TextView tvdel;
    private TextView et_bed, tv_bed_1, tv_bed_2, tv_bed_3;
    private ListViewForScrollView lv_drugs;
    private TextView tv_confirm;
    ChufangAddDrugAdapter dataAdapter;
    private String chufangId;
    private TextView right_tv;
    private ImageView ivsel, mTopLeftIv;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // Checks run in a fixed order (in-flight guard, diagnosis text, then at least one
                // drug), the same order as the top-bar save and the save prompt.
                case R.id.tv_confirm:
                    if (isClick)
                        return;

                    if (StringUtil.isEmpty(et_bed.getText().toString())) {
                        Toast.makeText(XHThis, "请填写诊断结果！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ListUtils.isEmpty(mDataDrug4Show)) {
                        Toast.makeText(XHThis, "请先选择用药！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isClick = true;
                    submitData();
                    break;
                // Sends the four diagnosis lists to ClinicalDiagnosisActivity under request code
                // 100; its result replaces idsList, checkResult and selectList in
                // onActivityResult.
                case R.id.et_bed:
                    intent = new Intent(XHThis, ClinicalDiagnosisActivity.class);
                    intent.putExtra("all_list", (Serializable) itemListAll);
                    intent.putExtra("common_list", (Serializable) itemListLeft);
                    intent.putExtra("ids_list", (Serializable) idsList);
                    intent.putExtra("select_list", (Serializable) selectList);
                    startActivityForResult(intent, 100);
                    break;

                case R.id.rl_add:
                    chooseDrugAct();
                    break;
            }
        }
    };
    /**
     * Read from the intent with a default of -1 and forwarded unchanged to the drug picker and the
     * drug editor.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_chufang_add);
        mInstance = this;

        if (getIntent() != null) {
            chufangId = getIntent().getStringExtra("itemId");
            type = getIntent().getIntExtra(Constant.Exta_MyRoomType_Type, -1);
        }

        // Starts from an empty shared selection so drugs left in the map by an earlier screen do
        // not appear here.
        BWApplication.selectDrugHm.clear();
        findViews();
        setViews();

        // Only edit mode fetches details; add mode starts with an empty form.
        if (!StringUtil.isEmpty(chufangId)) {
            new getRecipeDetailAsyn().executeOnExecutor(
                    BWApplication.getInstance().getExecutorService());
        }
    }

    /**
     * chufangId must already be read from the intent, because the mode (title, which save button
     * shows, delete bar, back behaviour) is chosen from it here.
     */
    private void findViews() {
        right_tv = (TextView) findViewById(R.id.right_tv);
        ivsel = findViewById(R.id.ivsel);
        right_tv.setText("保存");
        linedel = findViewById(R.id.linedel);
        lineselall = findViewById(R.id.lineselall);
        tvdel = findViewById(R.id.tvdel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        mTopLeftIv =  findViewById(R.id.left_iv);
        rl_add = findViewById(R.id.rl_add);

        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);


        if (!StringUtil.isEmpty(chufangId)) {
            ((TextView) findViewById(R.id.title_tv)).setText("常用处方详情页");
            right_tv.setVisibility(View.VISIBLE);
            right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (isClick)
                        return;

                    if (StringUtil.isEmpty(et_bed.getText().toString())) {
                        Toast.makeText(XHThis, "请填写诊断结果！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ListUtils.isEmpty(mDataDrug4Show)) {
                        Toast.makeText(XHThis, "请先选择用药！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isClick = true;
                    submitData();
                }
            });
            linedel.setVisibility(View.VISIBLE);
            tv_confirm.setVisibility(View.GONE);


            // In edit mode, back opens the save prompt (type 1) instead of leaving at once.
            mTopLeftIv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // On this prompt, OK runs the normal save checks and cancel finishes without
                    // saving.
                    showTipPopWindow("尚未保存内容，是否先保存？", 1);
                }
            });
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText("添加常用处方");
            right_tv.setVisibility(View.GONE);
            linedel.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.VISIBLE);

            mTopLeftIv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ChufangAddActivity.this.finish();
                }
            });

        }

        // Bound after the mode branch; the listeners above only read these views on later clicks,
        // so the order is safe for them.
        et_bed = findViewById(R.id.et_bed);
        lv_drugs = findViewById(R.id.lv_drugs);
        ll_beds = findViewById(R.id.ll_beds);
        viewbed = findViewById(R.id.viewbed);
        tv_bed_1 = findViewById(R.id.tv_bed_1);
        tv_bed_2 = findViewById(R.id.tv_bed_2);
        tv_bed_3 = findViewById(R.id.tv_bed_3);

        // Both modes give the bottom button the same label.
        tv_confirm.setText("保存");
    }

    /**
     * Must run after findViews, since it wires listeners onto the views found there.
     */
    private void setViews() {
        ll_beds.setVisibility(View.GONE);
        viewbed.setVisibility(View.GONE);

        tv_confirm.setOnClickListener(onClick);
        et_bed.setOnClickListener(onClick);

        tv_bed_1.setOnClickListener(onClick);
        tv_bed_2.setOnClickListener(onClick);
        tv_bed_3.setOnClickListener(onClick);
        rl_add.setOnClickListener(onClick);

        // Edit flag is derived from chufangId; refreshUI sets it again after loading.
        boolean mIsEdit = !StringUtil.isEmpty(chufangId);
        dataAdapter = new ChufangAddDrugAdapter(XHThis, mDataDrug4Show, mIsEdit);
        dataAdapter.setItemClickListener(new ChufangAddDrugAdapter.ItemClickListener() {
            @Override
            public void editDrug(int position) {
                editDrugPop(position);
            }
        });
        lv_drugs.setAdapter(dataAdapter);
        lv_drugs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row flips its selection flag, then changeDelBtn recomputes whether
                // deletion is possible.
                mDataDrug4Show.get(position).setSelected(!mDataDrug4Show.get(position).isSelected());
                dataAdapter.notifyDataSetChanged();
                changeDelBtn();
            }
        });

        lineselall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelAll flips on each tap and sets every row's flag to match; returning from
                // the drug picker resets it to false.
                isSelAll = !isSelAll;
                if (isSelAll) {

                    for (DrugData drugData : mDataDrug4Show) {
                        drugData.setSelected(true);
                    }
                    ivsel.setImageResource(R.drawable.blueselect);
                } else {
                    for (DrugData drugData : mDataDrug4Show) {
                        drugData.setSelected(false);
                    }
                    ivsel.setImageResource(R.drawable.blueunselect);
                }
                dataAdapter.notifyDataSetChanged();
                changeDelBtn();
            }
        });


        tvdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 prompt: OK deletes all selected rows.
                showTipPopWindow("是否确认要删除所选药品？", 2);
            }
        });

    }

    /**
     * Enables the delete button when at least one row is selected, scanning until the first hit.
     * Example: 3 rows with 1 selected gives the pink enabled style; an empty list or none selected
     * gives the gray disabled one.
     */
    private void changeDelBtn() {
        boolean canDel = false;
        for (DrugData drugData : mDataDrug4Show) {
            if (drugData.isSelected()) {

                canDel = true;
                break;
            }
        }
        if (canDel) {
            tvdel.setBackgroundResource(R.drawable.bg_btn_fenhong);
            tvdel.setTextColor(Color.parseColor("#F94336"));

            tvdel.setEnabled(true);
        } else {
            tvdel.setBackgroundResource(R.drawable.bg_collect_gray2000);
            tvdel.setTextColor(Color.WHITE);
            tvdel.setEnabled(false);
        }
    }

    /**
     * Diagnosis lists handed to the diagnosis screen; selectList is what submitData writes into
     * the request through DiagnosisUtils.
     */
    private List<MedicalDiseaseData> itemListAll = new ArrayList<>();
    private List<MedicalDiseaseData> itemListLeft = new ArrayList<>();
    private List<MedicalDiseaseData> selectList = new ArrayList<>();

    /**
     * Called after the detail load. It sets et_bed only for non-empty text, then replaces both the
     * list and the shared map with the recipe's drugs keyed by getDrugId, so later rebuilds from
     * the map keep the loaded drugs. Two drugs with the same id stay as two rows until the next
     * rebuild, which keeps only the last one.
     */
    private void refreshUI() {
        ll_beds.setVisibility(View.GONE);
        viewbed.setVisibility(View.GONE);

        if (!StringUtil.isEmpty(checkResult))
            et_bed.setText(checkResult);

        mDataDrug4Show.clear();
        BWApplication.selectDrugHm.clear();
        if (itemData.getDrugList() != null && itemData.getDrugList().size() > 0) {
            mDataDrug4Show.addAll(itemData.getDrugList());

            for (int i = 0; i < mDataDrug4Show.size(); i++) {
                BWApplication.selectDrugHm.put(mDataDrug4Show.get(i).getDrugId(), mDataDrug4Show.get(i));
            }
        }

        boolean mIsEdit = !StringUtil.isEmpty(chufangId);
        dataAdapter.setEdit(mIsEdit);

        dataAdapter.notifyDataSetChanged();
        changeDelBtn();
    }

    /**
     * Opens the picker for a result; the chosen drugs are read back from
     * BWApplication.selectDrugHm, not from the returned intent.
     */
    public void chooseDrugAct() {
        Intent intent = new Intent(XHThis, DrugAddActivity.class);
        intent.putExtra(Constant.Exta_MyRoomType_Type, type);
        startActivityForResult(intent, DATA_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled; a cancelled picker or diagnosis screen leaves the
        // current state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == DATA_RESULT) {

                // Rebuilds the rows from the shared map, then clears every selection flag and the
                // select-all state so no row stays marked for deletion.
                mDataDrug4Show.clear();
                for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
                    mDataDrug4Show.add(entry.getValue());
                }
                for (DrugData drugData : mDataDrug4Show) {
                    drugData.setSelected(false);
                }
                ivsel.setImageResource(R.drawable.blueunselect);
                isSelAll = false;

                dataAdapter.notifyDataSetChanged();
                changeDelBtn();
            } else if (requestCode == 100) {
                // Diagnosis result: replaces idsList and selectList, and shows the returned text.
                if (data != null) {
                    idsList = (List<Integer>) data.getSerializableExtra("ids_list");
                    checkResult = data.getStringExtra("content");
                    selectList = (List<MedicalDiseaseData>) data.getSerializableExtra("select_list");
                    et_bed.setText(checkResult + "");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ids of the chosen diagnoses; passed to the diagnosis screen and replaced by its result or by
     * the loaded recipe.
     */
    List<Integer> idsList = new ArrayList<>();

    /**
     * Builds one object per row in list order; an empty list gives an empty array. A JSONException
     * stops filling that object, but the partly filled object is still appended.
     */
    private JSONArray generateDrugArr() {
        JSONArray array = new JSONArray();
        if (mDataDrug4Show != null && mDataDrug4Show.size() > 0) {
            for (int i = 0; i < mDataDrug4Show.size(); i++) {
                DrugData drugData = mDataDrug4Show.get(i);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("pkid", drugData.getPkid());
                    obj.put("drugid", drugData.getDrugId());
                    obj.put("use_num", drugData.getUserNum());//用法
                    obj.put("use_type", drugData.getUser_type());//剂型
                    obj.put("use_cycle", drugData.getUse_cycle());//周期
                    obj.put("days", drugData.getDays()); //天数
                    obj.put("day_use", drugData.getDay_use()); //次数
                    obj.put("use_num_name", drugData.getDay_use()); //次数
                    obj.put("day_use_num", drugData.getDay_use_num()); //每次使用量
                    obj.put("use_unit",drugData.getUnit_name());//单位
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                array.put(obj);
            }
        }
        return array;
    }

    // 提交
    private void submitData() {
        // recipe_id is the existing id in edit mode and "0" for a new recipe; DataPostAsyncTask
        // picks the edit or add endpoint with the same chufangId test.
        JSONObject addInfoObj = new JSONObject();
        try {
            if (!StringUtil.isEmpty(chufangId))
                addInfoObj.put("recipe_id", chufangId);
            else
                addInfoObj.put("recipe_id", "0");//加一个0

            // Diagnosis fields come from selectList, so the diagnosis sent follows the chosen
            // items rather than the text in et_bed.
            DiagnosisUtils.setDiagnosisJsonData(addInfoObj, selectList);

            addInfoObj.put("drugs", generateDrugArr());

        } catch (Exception e) {
            e.printStackTrace();
        }

        new DataPostAsyncTask().executeOnExecutor(
                BWApplication.getInstance().getExecutorService(), addInfoObj.toString());
    }

    /**
     * Index of the row opened in the drug editor, -1 when none; set by editDrugPop, read by
     * handleDrugDataEdit and reset to -1 there.
     */
    private int selectDrugPos = -1;

    //编辑
    public void editDrugPop(final int position) {
        // The row object itself is shared through BWApplication.drugData; the editor is started
        // without a result, and its outcome comes back as BusEvent 28.
        selectDrugPos = position;
        BWApplication.drugData = mDataDrug4Show.get(position);
        Intent intent = new Intent(XHThis, DrugEditActivity.class);
        intent.putExtra("roomType", 0);
        intent.putExtra("isEdit", true);
        intent.putExtra(Constant.Exta_MyRoomType_Type, type);
        startActivity(intent);

    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // Only event id 28 carrying non-null data is handled; the data is cast to Integer and
        // passed on as the edit outcome.
        if (null == event)
            return;

        switch (event.id) {
            case 28:
                if (event.data != null)
                    handleDrugDataEdit((Integer) event.data);
                break;
        }
    }

    /**
     * With a row open: 0 copies the edited fields from BWApplication.drugData into that row and
     * stores it back in the map; any other value removes its drug from the map and rebuilds the
     * list. With no row open, 0 rebuilds the list from the map and other values do nothing. This
     * parameter hides the type field.
     */
    public void handleDrugDataEdit(int type) {
        if (selectDrugPos != -1) {
            if (type == 0) {
                mDataDrug4Show.get(selectDrugPos).setUserNum(BWApplication.drugData.getUserNum());
                mDataDrug4Show.get(selectDrugPos).setUse_cycle(BWApplication.drugData.getUse_cycle());
                mDataDrug4Show.get(selectDrugPos).setDay_use(BWApplication.drugData.getDay_use() + "");
                mDataDrug4Show.get(selectDrugPos).setDay_use_num(BWApplication.drugData.getDay_use_num() + "");
                mDataDrug4Show.get(selectDrugPos).setUnit_name(BWApplication.drugData.getUnit_name());
                mDataDrug4Show.get(selectDrugPos).setUser_type(BWApplication.drugData.getUser_type() + "");
                mDataDrug4Show.get(selectDrugPos).setDosage_from(BWApplication.drugData.getDosage_from());
                BWApplication.selectDrugHm.put(mDataDrug4Show.get(selectDrugPos).getDrugId(),
                        mDataDrug4Show.get(selectDrugPos));

                dataAdapter.notifyDataSetChanged();
            } else {

                //删除药品
                BWApplication.selectDrugHm.remove(mDataDrug4Show.get(selectDrugPos).getDrugId());
                // Rebuilt rows are the same objects, so the remaining rows keep their selection
                // flags.
                mDataDrug4Show.clear();
                for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
                    mDataDrug4Show.add(entry.getValue());
                }
                dataAdapter.notifyDataSetChanged();

                ViewHub.showivToast("删除成功");
            }
        } else {
            if (type == 0) {

                mDataDrug4Show.clear();
                for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
                    mDataDrug4Show.add(entry.getValue());
                }
                dataAdapter.notifyDataSetChanged();
            }

        }

        // Clearing the index sends a later event that has no open row down the no-row branch.
        selectDrugPos = -1;
    }

    boolean isSelAll = false;

    /**
     * Shows a full-screen, focusable prompt: type 1 is the unsaved-changes prompt and type 2 the
     * delete confirmation, with different button colours. The window is dimmed to 0.7 and restored
     * to 1 in the dismiss listener, so every way of closing it restores the brightness.
     */
    private void showTipPopWindow(String content, final int type) {
        View v = LayoutInflater.from(this).inflate(
                R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        TextView tv_ok = (TextView) v.findViewById(R.id.tv_item_ok);
        TextView tv_cancel = (TextView) v.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        tv_content.setText(content);

        if (type == 2) {
            tv_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
            tv_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        } else {
            tv_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
            tv_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_999));
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Dismissed first so the dim is lifted before any toast, submit or finish that
                // follows.
                popupWindow.dismiss();
                if (type == 1) {
                    if (isClick)
                        return;

                    if (StringUtil.isEmpty(et_bed.getText().toString())) {
                        Toast.makeText(XHThis, "请填写诊断结果！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ListUtils.isEmpty(mDataDrug4Show)) {
                        Toast.makeText(XHThis, "请先选择用药！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isClick = true;
                    submitData();
                } else if (type == 2) {

                    // Removes each selected drug from the shared map by id, then rebuilds the list
                    // from the map so unselected drugs stay with their flags.
                    for (DrugData drugData : mDataDrug4Show) {
                        if (drugData.isSelected()) {
                            BWApplication.selectDrugHm.remove(drugData.getDrugId());
                        }
                    }

                    mDataDrug4Show.clear();
                    for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
                        mDataDrug4Show.add(entry.getValue());
                    }
                    dataAdapter.notifyDataSetChanged();
                    ViewHub.showivToast("操作成功");

                    // An emptied list greys the button here, and changeDelBtn then also disables
                    // it.
                    if (ListUtils.isEmpty(mDataDrug4Show)) {
                        tvdel.setBackgroundResource(R.drawable.bg_collect_gray2000);
                        tvdel.setTextColor(Color.WHITE);
                    }
                    changeDelBtn();
                }

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                // Cancel leaves the screen without saving only on the save prompt; on the delete
                // prompt it just closes.
                if (type == 1) {
                    ChufangAddActivity.this.finish();
                }
            }
        });
        // A translucent background together with outside touch lets a tap outside the content
        // close the prompt.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            v.measure(0,0);
        }catch (Exception e){

        }
        backgroundAlpha(0.7f);
        // Centred over the parent_ll view of this screen.
        popupWindow.showAtLocation(
                (View) this.findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);

        // 设置disimissListener
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }







    /**
     * Loads the recipe named by chufangId on the application's executor. doInBackground returns
     * the API's status text, and the parsed recipe is then read from the same DoctorApi instance
     * on the main thread.
     */
    private class getRecipeDetailAsyn extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            return restApi.getRecipeDetailById(chufangId);
        }

        @Override
        protected void onPostExecute(String result) {
            // "Request Success" marks success; any other string is shown to the user as the error
            // message.
            if (result.equals("Request Success")) {
                itemData = restApi.getRecipeData();
                if (itemData != null) {
                    checkId = itemData.getCurrent_check_id();
                    idsList = itemData.getIdsDgList();

                    // Both selectList and the displayed checkResult come from the same diagnosis
                    // list, so the text and the submitted diagnosis match after loading.
                    selectList = itemData.getDiagnosis();
                    checkResult = DiagnosisUtils.getCheckResult(itemData.getDiagnosis());
                    refreshUI();
                } else {
                    Toast.makeText(XHThis, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    // A successful call with no recipe data closes the screen, because refreshUI
                    // needs itemData.
                    ChufangAddActivity.this.finish();
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * params[0] is the JSON string from submitData. Success clears the shared map, returns
     * RESULT_OK and finishes; failure clears isClick so the user can retry and shows the message.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            if (!StringUtil.isEmpty(chufangId))
                return restApi.EditCommonRecipe(params[0]);
            else
                return restApi.AddDrCommonRecipe(params[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {

                // Cleared so the next screen using the map starts without this recipe's drugs.
                BWApplication.selectDrugHm.clear();

                ViewHub.showivToast("保存成功");

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                isClick = false;
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes the drug in row selectDrugPos by its mid while a loading dialog shows. Both the
     * background call and the success branch index the list with selectDrugPos, so it must still
     * hold a valid row when they run.
     */
    private class DrugDelPostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {

            return restApi.deleteFrugPost(mDataDrug4Show.get(selectDrugPos).getMid());
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                // On success the drug is dropped from the shared map and the rows are rebuilt from
                // it.
                BWApplication.selectDrugHm.remove(mDataDrug4Show.get(selectDrugPos).getDrugId());
                mDataDrug4Show.clear();
                for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
                    mDataDrug4Show.add(entry.getValue());
                }
                dataAdapter.notifyDataSetChanged();

            } else {
                isClick = false;
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
