/*
 * Lets a user create or edit a saved Chinese herbal prescription, then posts it to the server.
 * onCreate reads the form type, recipe id and edit flag from the Intent, builds the views and,
 * when editing, fills them from the passed ChinaRpBean. The user then chooses a use method, a
 * decoction choice, a dose count and a dosage name from a server list, a diagnosis from
 * ClinicalDiagnosisActivity (request 100) and herbs from ChinaCommonAddDrugAty (request 99). The
 * herb list dataList is shared with the list adapter and carries per-herb selection flags for bulk
 * delete and per-herb decoction methods. On save, the fields are checked in order and sent as one
 * JSON body.
 */
package com.elrivia.be.act.chinesedrug;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.adapter.EditCommonCnRecipeAdapter;
import com.elrivia.be.act.chinesedrug.adapter.SelMakeTypeAdapter;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRpBean;
import com.elrivia.be.act.chinesedrug.model.DosageBean;
import com.elrivia.be.act.chinesedrug.model.MakeTypeBean;
import com.elrivia.be.activity.ClinicalDiagnosisActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;
import com.elrivia.be.widget.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles taps on every header, toggle, stepper and list-action view by switching
 * on the view id.
 */
public class EditChineseCommonChufangAty extends BaseActivity implements View.OnClickListener {

    private TextView tv1, tv2, tv3, tv4, usenum, adddurg, et_bed, selall, del, right_tv;
    private LinearLayout reduce, add, selusenum;
    private EditText input;
    private ListViewForScrollView listview;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * closing an older screen does not wipe the reference held by a newer one.
     */
    public static EditChineseCommonChufangAty mInstance;

    /**
     * Diagnosis ids, either returned by the diagnosis screen or parsed from the loaded recipe's
     * comma-separated checkIds; save refuses to run while this is empty.
     */
    List<Integer> idsList = new ArrayList<>();
    private List<MedicalDiseaseData> selectList = new ArrayList<>();
    /**
     * Diagnosis text shown in et_bed and sent as checkResults.
     */
    private String checkResult = "";
    /**
     * This exact list object is handed to editAdapter, so it is always changed in place
     * (clear/addAll) followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    List<ChinaMedicineBean> dataList = new ArrayList<>();
    EditCommonCnRecipeAdapter editAdapter;

    /**
     * true means internal use (sent as useMethod 0), false means external use (useMethod 1).
     */
    private boolean isInterUse = true; //服用方式
    /**
     * Three states: true means the pharmacy decocts, false means the patient decocts, null means
     * neither is chosen, which only happens when a loaded recipe has no value; sent as
     * decoctingDesignated.
     */
    private Boolean isHelpMake = true;
    private boolean isEdit;
    /**
     * Header "select all" state; changeDrugListUI copies it onto every herb's selection flag.
     */
    private boolean isSelAll = false;
    /**
     * Sent on save only when non-empty, and replaced by the id the server returns after a
     * successful save.
     */
    private String commonRecipeId = "";

    /**
     * -1 means no form type was supplied; save then leaves the key out and the dosage query sends
     * 0 instead.
     */
    private int formType = -1;
    private ChinaRpBean chinaRpBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_editchinese_commonchufang);
        mInstance = this;

        // Highlight and normal text colours used by changeInterUse and changeHelpMake to mark the
        // chosen toggle.
        miancolor = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        black = ContextCompat.getColor(XHThis, R.color.text_black);

        // Read before findViews because, in edit mode, initRpData inside findViews overwrites it
        // with the recipe's own form type.
        formType = getIntent().getIntExtra("formType", -1);
        commonRecipeId = getIntent().getStringExtra("commonRecipeId");
        dataList.clear();
        findViews();
        // The decoction methods are fetched here, and again by setMakeType while none have
        // arrived. Until they arrive, setMakeType shows a toast instead of opening the picker.
        getDecoctingMethods();
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Decides both the title text and whether the "Recipe" extra is loaded to prefill the
        // form.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        reduce = (LinearLayout) findViewById(R.id.reduce);
        add = (LinearLayout) findViewById(R.id.add);
        input = (EditText) findViewById(R.id.input);
        // Limits the typed dose count to five characters, which keeps the Integer.parseInt calls
        // in the steppers within int range for digit-only text.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        usenum = (TextView) findViewById(R.id.usenum);
        selusenum = (LinearLayout) findViewById(R.id.selusenum);
        adddurg = (TextView) findViewById(R.id.adddurg);
        selall = (TextView) findViewById(R.id.selall);
        selall.setCompoundDrawablePadding(8);
        del = (TextView) findViewById(R.id.del);
        et_bed = (TextView) findViewById(R.id.et_bed);
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setText("保存");
        right_tv.setVisibility(View.VISIBLE);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        // The adapter gets dataList itself, so the callbacks below edit beans in that list and
        // then refresh.
        editAdapter = new EditCommonCnRecipeAdapter(XHThis, dataList);
        editAdapter.setEditListiner(new EditCommonCnRecipeAdapter.EditListiner() {
            @Override
            public void select(int pos) {
                // Flips only this herb's flag; isSelAll is left unchanged, so the header checkbox
                // is not updated here.
                dataList.get(pos).setSelect(!dataList.get(pos).isSelect());
                editAdapter.notifyDataSetChanged();
            }

            @Override
            public void setMakeType(int pos) {
                if (FunctionHelper.isFastClick()) {
                    return;
                }
                if (ListUtils.isEmpty(makeTypeList)) {
                    getDecoctingMethods();
                    ViewHub.showToast(XHThis, "暂未获取到药材煎煮方式，请稍后重试");
                    return;
                }
                showMakeTypePopWindow(pos);
            }

            @Override
            public void editNum(int pos, int num) {
                // Stores the quantity straight in the bean without a refresh; saveOrUpdateCommonRp
                // reads it back from the bean.
                dataList.get(pos).setQuantity(num);
            }
        });
        listview.setAdapter(editAdapter);

        adddurg.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        reduce.setOnClickListener(this);
        add.setOnClickListener(this);
        selusenum.setOnClickListener(this);
        et_bed.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        selall.setOnClickListener(this);
        del.setOnClickListener(this);

        // In edit mode the form is prefilled only after the adapter and listeners exist, because
        // initRpData refreshes the adapter and repaints the toggles.
        if (isEdit) {
            ((TextView) findViewById(R.id.title_tv)).setText("编辑常用处方");
            chinaRpBean = (ChinaRpBean) getIntent().getSerializableExtra("Recipe");
            initRpData();
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText("添加常用处方");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv1:  //内服
                // Returning when the choice is unchanged matters: changeInterUse also clears the
                // dosage text, and the dosage list itself depends on the use method.
                if (isInterUse == true) {
                    return;
                }
                isInterUse = true;
                changeInterUse();
                break;
            case R.id.tv2:  //外用
                if (isInterUse == false) {
                    return;
                }
                isInterUse = false;
                changeInterUse();
                break;

            case R.id.tv3:  //代煎
                // A null state from a loaded recipe is first set to true and repainted; the check
                // below then returns at once, because the value is now true.
                if (isHelpMake == null) {
                    isHelpMake = true;
                    changeHelpMake();

                }
                if (isHelpMake) {
                    return;
                }
                isHelpMake = true;
                changeHelpMake();
                break;

            case R.id.tv4: //自己煎
                // Same handling as tv3: null becomes false and is painted, then the next check
                // returns.
                if (isHelpMake == null) {
                    isHelpMake = false;
                    changeHelpMake();

                }
                if (isHelpMake == false) {
                    return;
                }
                isHelpMake = false;
                changeHelpMake();
                break;

            // The dosage list is fetched again on every tap, because its contents depend on the
            // current use method, decoction choice and form type; the picker opens only after the
            // response arrives.
            case R.id.selusenum:    //选择使用方式
                if (FunctionHelper.isFastClick()) {
                    return;
                }
                getDosageList();
                break;

            case R.id.reduce:
                reduceOne();
                break;
            case R.id.add:
                addOne();
                break;

            //添加选药
            case R.id.adddurg:
                if (FunctionHelper.isFastClick(500)) {
                    return;
                }
                // Passes the current herbs so the picker can show them; its result, handled under
                // request 99, replaces dataList completely.
                startActivityForResult(new Intent(XHThis, ChinaCommonAddDrugAty.class).putExtra("dataList", (Serializable) dataList), 99);
                break;
            //选择诊断
            case R.id.et_bed:
                // Sends the previous ids and selections back so the diagnosis screen can preselect
                // them; the result comes back under request 100.
                Intent intent = new Intent(XHThis, ClinicalDiagnosisActivity.class);
                intent.putExtra("isChina", true);
                intent.putExtra("ids_list", (Serializable) idsList);
                intent.putExtra("select_list", (Serializable) selectList);
                startActivityForResult(intent, 100);
                break;

            case R.id.right_tv://保存处方
                saveRecipe();
                break;
            case R.id.selall:
                if (FunctionHelper.isFastClick(500)) {
                    return;
                }
                if (ListUtils.isEmpty(dataList)) {
                    ViewHub.showToast(XHThis, "请添加药材");
                    return;
                }
                // Toggling applies the new state to every herb, so any herbs picked one by one are
                // overwritten.
                isSelAll = !isSelAll;
                changeDrugListUI();
                break;

            case R.id.del:
                if (FunctionHelper.isFastClick(500)) {
                    return;
                }
                if (ListUtils.isEmpty(dataList)) {
                    ViewHub.showToast(XHThis, "请添加药材");
                    return;
                }
                delSelDrug();
                break;

        }
    }

    /**
     * Debounces the save button and checks for herbs before the full validation in
     * saveOrUpdateCommonRp, which checks herbs again.
     */
    private void saveRecipe() {
        if (FunctionHelper.isFastClick(500)) {
            return;
        }
        if (ListUtils.isEmpty(dataList)) {
            ViewHub.showToast(XHThis, "请添加药材");
            return;
        }
        saveOrUpdateCommonRp();

    }

    /**
     * Keeps only the unselected herbs. Example: A (selected), B, C (selected) gives caches [B],
     * and dataList becomes [B]. Afterwards select-all is reset and every remaining flag is
     * cleared.
     */
    private void delSelDrug() {
        int count = getDrugSelCount();
        if (count == 0) {
            ViewHub.showToast(XHThis, "请选择要删除的药材");
            return;
        }
        // Survivors are copied into a separate list because removing from dataList inside its own
        // for-each loop would throw ConcurrentModificationException.
        List<ChinaMedicineBean> caches = new ArrayList<>();
        caches.clear();
        for (ChinaMedicineBean bean : dataList) {
            if (!bean.isSelect()) {
                caches.add(bean);
            }
        }
        dataList.clear();
        if (!ListUtils.isEmpty(caches)) {
            dataList.addAll(caches);
        }

        editAdapter.notifyDataSetChanged();
        isSelAll = false;
        changeDrugListUI();
    }

    private int getDrugSelCount() {
        int count = 0;
        for (ChinaMedicineBean bean : dataList) {
            if (bean.isSelect()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Updates the header checkbox icon and then forces every herb's flag to match isSelAll before
     * a single refresh.
     */
    private void changeDrugListUI() {

        if (isSelAll) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.box_sel, null);
            selall.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.box_unsel, null);
            selall.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        }
        if (isSelAll) {
            for (ChinaMedicineBean bean : dataList) {
                bean.setSelect(true);
            }
        } else {
            for (ChinaMedicineBean bean : dataList) {
                bean.setSelect(false);
            }

        }
        editAdapter.notifyDataSetChanged();
    }

    /**
     * Empty text counts as 0, and at 0 nothing happens, so the count never goes below 0. Example:
     * "3" becomes "2", while "" stays "".
     */
    private void reduceOne() {
        String num = input.getText().toString();
        int oldNum = 0;
        if (StringUtil.isEmpty(num)) {
            oldNum = 0;
        } else {
            oldNum = Integer.parseInt(num);
        }
        if (oldNum <= 0) {
            return;
        }
        int newNum = oldNum - 1;
        input.setText(String.valueOf(newNum));
    }

    /**
     * Empty text counts as 0. Example: "" becomes "1", and "7" becomes "8".
     */
    private void addOne() {
        String num = input.getText().toString();
        int oldNum = 0;
        if (StringUtil.isEmpty(num)) {
            oldNum = 0;
        } else {
            oldNum = Integer.parseInt(num);
        }
        int newNum = oldNum + 1;
        input.setText(String.valueOf(newNum));
    }


    /**
     * 用法
     */
    private void changeInterUse() {
        // Highlights the chosen use-method button and clears the dosage text, since a dosage
        // picked for the other use method may no longer apply.
        if (isInterUse) {
            tv1.setTextColor(miancolor);
            tv2.setTextColor(black);
            tv1.setBackgroundResource(R.drawable.bg_btn_lessblue);
            tv2.setBackgroundResource(R.drawable.bg_btn_lessgray);

        } else {
            tv1.setTextColor(black);
            tv2.setTextColor(miancolor);
            tv1.setBackgroundResource(R.drawable.bg_btn_lessgray);
            tv2.setBackgroundResource(R.drawable.bg_btn_lessblue);

        }
        usenum.setText("");
    }

    /**
     * 煎药
     */
    private void changeHelpMake() {
        // A null state greys out both buttons so that neither decoction choice looks selected.
        if (isHelpMake == null) {
            tv3.setTextColor(black);
            tv4.setTextColor(black);
            tv3.setBackgroundResource(R.drawable.bg_btn_lessgray);
            tv4.setBackgroundResource(R.drawable.bg_btn_lessgray);
        } else if (isHelpMake == true) {
            tv3.setTextColor(miancolor);
            tv4.setTextColor(black);
            tv3.setBackgroundResource(R.drawable.bg_btn_lessblue);
            tv4.setBackgroundResource(R.drawable.bg_btn_lessgray);

        } else {
            tv3.setTextColor(black);
            tv4.setTextColor(miancolor);
            tv3.setBackgroundResource(R.drawable.bg_btn_lessgray);
            tv4.setBackgroundResource(R.drawable.bg_btn_lessblue);

        }
    }


    int miancolor, black;

    /**
     * Decoction options from the server. Their selection flags are reused by each popup and reset
     * from the current herb by initSelData.
     */
    List<MakeTypeBean> makeTypeList = new ArrayList<>();
    /**
     * Scratch list: first the herb's stored method names, then the names confirmed in the popup.
     */
    List<String> selMakeTypeList = new ArrayList<>();
    SelMakeTypeAdapter makeTypeAdapter;
    PopupWindow popupWindow;

    /**
     * Splits the herb's comma-separated methods, marks the matching options, and shows a bottom
     * grid where at most two can be picked. On confirm, the picked names are joined back into the
     * herb.
     */
    private void showMakeTypePopWindow(int pos) {
        selMakeTypeList.clear();
        String type = dataList.get(pos).getDecoctingMethods();
        if (!StringUtil.isEmpty(type)) {
            String[] items = type.split(",");
            for (String item : items) {
                selMakeTypeList.add(item);
            }
        }
        initSelData();
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_editcndrugmaketype_bottom, null);
        // Full-screen and focusable, so the transparent area view (R.id.view) fills the rest of
        // the screen and a tap on it dismisses the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView sureTv = (TextView) view.findViewById(R.id.sure);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        makeTypeAdapter = new SelMakeTypeAdapter(XHThis, makeTypeList);
        gridView.setAdapter(makeTypeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                if (makeTypeList.get(index).isSelect()) {
                    makeTypeList.get(index).setSelect(false);
                    makeTypeAdapter.notifyDataSetChanged();
                } else {
                    // Counted only when adding a selection; removing one is always allowed, so the
                    // limit holds at two.
                    int count = getSelCount();
                    if (count >= 2) {
                        ViewHub.showToast(XHThis, "最多可同时选中两个哦");
                        return;
                    }
                    makeTypeList.get(index).setSelect(true);
                    makeTypeAdapter.notifyDataSetChanged();
                }

            }
        });
        titleTv.setText(dataList.get(pos).getMedicineName());

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names are collected in makeTypeList order, not in click order.
                popupWindow.dismiss();
                selMakeTypeList.clear();
                for (MakeTypeBean bean : makeTypeList) {
                    if (bean.isSelect()) {
                        selMakeTypeList.add(bean.getName());
                    }
                }
                // Example: picks X and Y build "X,Y,", and the trailing comma is cut to give
                // "X,Y". With no picks the result is "", which clears the herb's methods.
                String selType = "";
                for (String item : selMakeTypeList) {
                    selType = selType + item + ",";
                }
                if (selType.endsWith(",")) {
                    selType = selType.substring(0, selType.length() - 1);
                }
                dataList.get(pos).setDecoctingMethods(selType);
                editAdapter.notifyDataSetChanged();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        View empty = view.findViewById(R.id.view);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {

        }

        // Dims the screen while the popup is open; the dismiss listener below restores full
        // opacity however the popup closes.
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private int getSelCount() {
        int count = 0;
        for (MakeTypeBean bean : makeTypeList) {
            if (bean.isSelect()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Resyncs every option's flag with the current herb, so picks left from another herb's popup
     * do not carry over.
     */
    private void initSelData() {
        for (MakeTypeBean bean : makeTypeList) {
            if (selMakeTypeList.contains(bean.getName())) {
                bean.setSelect(true);
            } else {
                bean.setSelect(false);
            }
        }
    }

    /**
     * Dosage names from the latest getDosageList response, fed to the wheel picker.
     */
    List<String> timeNumList = new ArrayList<>();

    //选择使用时间和次数
    private void selUseTimeAndNum() {
        // Called after each dosage fetch; if the server list is empty, a toast is shown instead of
        // the picker.
        if (ListUtils.isEmpty(timeNumList)) {
            ViewHub.showToast(XHThis, "暂未获取到用量数据,请稍后重试");
            return;
        }

        ChangeDatePopwindow mChangeBirthDialog = new ChangeDatePopwindow(XHThis, timeNumList);
        mChangeBirthDialog.showAtLocation(tv1, Gravity.BOTTOM, 0, 0);
        mChangeBirthDialog.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
            @Override
            public void onClick(String time) {
                // The chosen string becomes dosageName on save.
                usenum.setText(time);

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; cancelled or failed returns leave the form unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                if (data != null) {
                    // Replaces the herbs with the picker's result and clears every selection flag,
                    // so returned herbs start unselected.
                    List<ChinaMedicineBean> resList = (List<ChinaMedicineBean>) data.getSerializableExtra("resList");
                    dataList.clear();
                    if (!ListUtils.isEmpty(resList)) {
                        dataList.addAll(resList);
                    }
                    for(ChinaMedicineBean bean:dataList){
                        bean.setSelect(false);
                    }
                    editAdapter.notifyDataSetChanged();


                }
            } else if (requestCode == 100) {
                if (data != null) {
                    // These lists are not shared with any adapter, so assigning the returned ones
                    // directly is enough.
                    idsList = (List<Integer>) data.getSerializableExtra("ids_list");
                    checkResult = data.getStringExtra("content");
                    selectList = (List<MedicalDiseaseData>) data.getSerializableExtra("select_list");
                    et_bed.setText("" + checkResult);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs the request through goAuthorization. On success, makeTypeList is replaced; on error it
     * keeps its old contents, so an empty list makes setMakeType fetch again.
     */
    private void getDecoctingMethods() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getDecoctingMethods(params)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(
                                new CommonSubscriber<List<MakeTypeBean>>(XHThis, false, "") {
                                    @Override
                                    public void onNext(List<MakeTypeBean> list) {
                                        super.onNext(list);
                                        makeTypeList.clear();
                                        makeTypeList.addAll(list);

                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        super.onError(t);
                                    }
                                }));
                return null;
            }
        }, XHThis);
    }

    /**
     * The checks run in a fixed order (diagnosis, herbs, dose count, dosage name); the first one
     * that fails shows a toast and stops the save.
     */
    private void saveOrUpdateCommonRp() {

        String pages = input.getText().toString();
        String dosageName = usenum.getText().toString();
        if (ListUtils.isEmpty(idsList)) {
            ViewHub.showToast(XHThis, "请选择诊断");
            return;
        }
        if (ListUtils.isEmpty(dataList)) {
            ViewHub.showToast(XHThis, "请添加药材");
            return;
        }
        if (StringUtil.isEmpty(pages)) {
            ViewHub.showToast(XHThis, "请选择剂数");
            return;
        }
        if (StringUtil.isEmpty(dosageName)) {
            ViewHub.showToast(XHThis, "请选择用量");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jo = new JSONObject();
                try {
                    // Example: ids [12, 7] give "12,7," and then "12,7". The earlier check that
                    // idsList is non-empty makes sure there is a trailing comma to cut.
                    String ids = "";
                    for (Integer id : idsList) {
                        ids += id + ",";
                    }
                    ids = ids.substring(0, ids.length() - 1);

                    jo.put("checkIds", ids);
                    jo.put("checkResults", checkResult);
                    if (!StringUtil.isEmpty(commonRecipeId)) {
                        jo.put("commonRecipeId", commonRecipeId);
                    }
                    jo.put("useMethod", isInterUse ? 0 : 1);
                    jo.put("decoctingDesignated", isHelpMake);
                    jo.put("dosageName", dosageName);
                    jo.put("doses", pages);
                    if (formType != -1) {
                        jo.put("formType", formType);
                    }

                    // Each herb becomes one JSON object carrying its decoction methods, unit, id,
                    // name, price, quantity and type, sent under the key "mediclines".
                    JSONArray ja = new JSONArray();
                    for (ChinaMedicineBean bean : dataList) {
                        JSONObject child = new JSONObject();
                        child.put("decoctingMethods", bean.getDecoctingMethods());
                        child.put("dosageUnit", bean.getDosageUnit());
                        child.put("medicineId", bean.getMedicineId());
                        child.put("medicineName", bean.getMedicineName());
                        child.put("price", bean.getPrice());
                        child.put("quantity", bean.getQuantity());
                        child.put("type", bean.getType());
                        ja.put(child);
                    }
                    jo.put("mediclines", ja);

                    if (!StringUtil.isEmpty("")) {
                        jo.put("productionRequirements", "");//生产要求
                    }

                    if (!StringUtil.isEmpty("")) {
                        jo.put("remark", "");//注意事项
                    }


                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jo.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").saveOrUpdateCommonRp(requestBody)
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(
                                    new CommonSubscriber<Long>(XHThis, true, "保存数据中...") {
                                        @Override
                                        public void onNext(Long id) {
                                            super.onNext(id);
                                            // Only a non-null id counts as success: the id is
                                            // stored, a toast is shown and the screen closes; a
                                            // null id leaves the user on the form.
                                            if (id != null) {
                                                commonRecipeId = String.valueOf(id);
                                                ViewHub.showivToast("保存成功");
                                                finish();
                                            }

                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            super.onError(t);
                                            // Only ApiException failures show the server's message
                                            // here; other errors get only the base subscriber's
                                            // handling.
                                            if (t instanceof ApiException) {
                                                ApiException exception = (ApiException) t;
                                                String errorMsg = exception.getErrorMessage();
                                                Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Builds the query from the current choices. formType -1 is sent as 0, and decoctingDesignated
     * is added only for form type 0 or -1 with a non-null choice. Example: with formType 2 the
     * decoction choice is left out.
     */
    private void getDosageList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("useMethod", isInterUse ? 0 : 1);   //用法 0-内服，1-外用

                if (formType == -1) {
                    params.put("formType", 0);
                } else {
                    params.put("formType", formType);
                }

                if (formType == 0 || formType == -1) {
                    if (isHelpMake != null) {
                        params.put("decoctingDesignated", isHelpMake);//代煎
                    }
                }

                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getDosageList(params)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(
                                new CommonSubscriber<List<DosageBean>>(XHThis, false, "") {
                                    @Override
                                    public void onNext(List<DosageBean> list) {
                                        super.onNext(list);
                                        timeNumList.clear();
                                        for (DosageBean bean : list) {
                                            timeNumList.add(bean.getDosageName());
                                        }
                                        // Opens the wheel picker as soon as the list is replaced.
                                        selUseTimeAndNum();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        super.onError(t);
                                    }
                                }));
                return null;
            }
        }, XHThis);
    }


    /**
     * Fills the form from the passed recipe; it does nothing if the extra was missing.
     */
    private void initRpData() {

        if (chinaRpBean != null) {

            if (!StringUtil.isEmpty(chinaRpBean.getCheckResults())) {
                checkResult = chinaRpBean.getCheckResults();
                et_bed.setText(chinaRpBean.getCheckResults());
            }

            idsList.clear();
            if (!StringUtil.isEmpty(chinaRpBean.getCheckIds())) {
               // Empty pieces are skipped. Example: "3,,5" gives [3, 5]. A piece that is not
               // numeric makes Integer.parseInt throw.
               String []ids= chinaRpBean.getCheckIds().split(",");
               for(String id:ids){
                   if(!StringUtil.isEmpty(id)){
                       idsList.add(Integer.parseInt(id));
                   }
               }
            }
            // Overwrites the form type read from the Intent with the recipe's own value.
            formType=chinaRpBean.getFormType();

            dataList.clear();
            if (!ListUtils.isEmpty(chinaRpBean.getMedicines())) {
                dataList.addAll(chinaRpBean.getMedicines());
            }
            editAdapter.notifyDataSetChanged();

            if (chinaRpBean.getDecoctingDesignated() != null) {
                isHelpMake=chinaRpBean.getDecoctingDesignated();
            } else {
                isHelpMake = null;
            }
            changeHelpMake();

            // Values other than 0 or 1 leave isInterUse at its default, true; changeInterUse then
            // paints the toggle and clears the dosage text.
            if(chinaRpBean.getUseMethod()==0){
                isInterUse=true;
            }else if(chinaRpBean.getUseMethod()==1){
                isInterUse=false;
            }
            changeInterUse();

            if (!StringUtil.isEmpty(chinaRpBean.getDosageName())) {
                input.setText(String.valueOf(chinaRpBean.getDoses()));
            }

            // Set after changeInterUse, which clears this text; in the reverse order the loaded
            // dosage name would be erased.
            if (!StringUtil.isEmpty(chinaRpBean.getDosageName())) {
                usenum.setText(chinaRpBean.getDosageName());
            }
        }
    }

}
