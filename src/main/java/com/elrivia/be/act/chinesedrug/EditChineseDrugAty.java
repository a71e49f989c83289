/*
 * Edits a Chinese-herb prescription before it goes back to the prescribing screen. It takes the
 * herb list, usage settings, review result, recipe id, form type, pharmacy and member from the
 * launching Intent. The user can delete herbs, change quantities, swap a herb for one of its
 * listed replacements and pick up to two decoction methods per herb. The user also sets internal
 * or external use, whether the pharmacy decocts, the dose count and the per-use dosage. Decoction
 * methods and dosage options come from two authorized network calls whose responses fill
 * makeTypeList and timeNumList. dataList is shared by the adapter, the popups and both outgoing
 * Intents: adding herbs hands the state to AddChineseDrugAty, and committing validates it and
 * reopens OpenChineseDrugAty with fromEdit set.
 */
package com.elrivia.be.act.chinesedrug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.adapter.EditChinaDrugAdapter;
import com.elrivia.be.act.chinesedrug.adapter.ReplaceAdapter;
import com.elrivia.be.act.chinesedrug.adapter.SelMakeTypeAdapter;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.CnDrugUseMethodBean;
import com.elrivia.be.act.chinesedrug.model.DosageBean;
import com.elrivia.be.act.chinesedrug.model.MakeTypeBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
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

//编辑处方
public class EditChineseDrugAty extends BaseActivity implements View.OnClickListener {
    private LinearLayout reduce, add, selusenum, helpmakemode;
    private EditText input;
    private TextView tv1, tv2, tv3, tv4, commit, usenum, adddurg;
    private ListViewForScrollView listview;
    EditChinaDrugAdapter editcnDrugAdapter;
    List<ChinaMedicineBean> dataList = new ArrayList<>();
    /**
     * Public static handle to the live screen; onDestroy clears it only while it still points at
     * the instance being destroyed, so an older screen's teardown cannot wipe a newer one's
     * handle.
     */
    public static EditChineseDrugAty mInstance;
    /**
     * Usage settings received from the Intent, or a blank bean if none came; changeDrugModeUI
     * seeds the controls from it, and the adddurg and commit paths write the current control state
     * back into it before passing it on.
     */
    CnDrugUseMethodBean recipeUseInfo;
    /**
     * Three states: null means not chosen, and while it is null the tv1/tv2 taps are ignored;
     * changeDrugModeUI and getDosageList both turn null into true.
     */
    private Boolean isInterUse = null;//是否内服
    /**
     * Stays null when pharmacy decoction does not apply; formType 0 sets it to true, and while it
     * is null the tv3/tv4 taps do nothing.
     */
    private Boolean isHelpMake = null;//是否代煎
    /**
     * Text colour for the selected button of each toggle pair; black is the colour of the
     * unselected one.
     */
    int miancolor;
    int black;
    private String checkResult = "";//审方结果
    private String checkResultIds = "";
    private String recipeId = "";
    private int formType;//处方形式：-1，未加载 ；0 煎服 ；1 贴敷
    private String pharmacyId;//合作药房id
    private String pharmacyName;//合作药房
    private String memberId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_editchinesedrug);
        // Static handle to the current instance; it is cleared when this screen is destroyed.
        mInstance = this;
        // Starts from an empty list, so the herbs come only from the drugList extra; with no extra
        // or an empty one, commit refuses to proceed.
        dataList.clear();
        checkResult = getIntent().getStringExtra("checkResult");
        checkResultIds = getIntent().getStringExtra("checkResultIds");
        recipeId = getIntent().getStringExtra("recipeId");

        Serializable serializableExtra = getIntent().getSerializableExtra("drugList");
        if (serializableExtra != null) {
            List<ChinaMedicineBean> drugList = (List<ChinaMedicineBean>) serializableExtra;
            if (!ListUtils.isEmpty(drugList)) {
                dataList.addAll(drugList);
            }
        }

        // A missing extra gives a fresh bean, so later code can write into recipeUseInfo without
        // first creating it.
        Serializable serialize = getIntent().getSerializableExtra("recipeUseInfo");
        if (serialize != null) {
            this.recipeUseInfo = (CnDrugUseMethodBean) serialize;
        } else {
            this.recipeUseInfo = new CnDrugUseMethodBean();
        }

        // The value is -1 when the extra is missing. Only 0 pre-selects internal use and pharmacy
        // decoction here; for any other value both stay null until changeDrugModeUI reads
        // recipeUseInfo.
        formType = getIntent().getIntExtra("formType", -1);
        if (formType == 0) {
            isInterUse = true;
            isHelpMake = true;
        }

        pharmacyId = getIntent().getStringExtra("pharmacyId");
        pharmacyName = getIntent().getStringExtra("pharmacyName");
        memberId = getIntent().getStringExtra("memberId");


        // Resolved once so the toggle-update methods can reuse them without looking up the colours
        // again.
        miancolor = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        black = ContextCompat.getColor(XHThis, R.color.text_black);

        // The views must exist before changeDrugModeUI runs inside findViews and writes into
        // input, usenum and the toggle buttons.
        findViews();
        // Fetched here, and again by setMakeType while none have arrived; the make-type popup
        // relies on the result.
        getDecoctingMethods();

    }

    /**
     * Binds the widgets and wires the herb-list callbacks and click handlers. It shows the
     * decoction toggle only for formType 0, seeds the controls from recipeUseInfo, and builds the
     * single-selection adapter that the replacement popup reuses.
     */
    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_tv)).setText("处方编辑");

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        reduce = findViewById(R.id.reduce);
        add = findViewById(R.id.add);
        input = (EditText) findViewById(R.id.input);
        // Caps the dose count at five digits, which keeps the Integer.parseInt calls in addOne,
        // reduceOne, adddurg and commit within int range.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        usenum = (TextView) findViewById(R.id.usenum);
        selusenum = (LinearLayout) findViewById(R.id.selusenum);
        adddurg = (TextView) findViewById(R.id.adddurg);
        helpmakemode = (LinearLayout) findViewById(R.id.helpmakemode);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        commit = (TextView) findViewById(R.id.commit);

        editcnDrugAdapter = new EditChinaDrugAdapter(XHThis, dataList);
        editcnDrugAdapter.setEditListiner(new EditChinaDrugAdapter.EditListiner() {
            @Override
            public void del(int postition) {
                // Removes the row by position from the shared list and then refreshes the adapter
                // so the row disappears.
                dataList.remove(postition);
                editcnDrugAdapter.notifyDataSetChanged();
            }

            @Override
            public void setMakeType(int postition) {
                // Rapid repeat taps are dropped so that only one decoction popup opens.
                if (FunctionHelper.isFastClick()){
                    return;
                }
                // makeTypeList is only filled by the getDecoctingMethods response, which may not
                // have arrived yet; while it is empty, the methods are fetched again.
                if (ListUtils.isEmpty(makeTypeList)){
                    getDecoctingMethods();
                    ViewHub.showToast(XHThis,"暂未获取到药材煎煮方式，请稍后重试");
                }else {
                    showMakeTypePopWindow(postition);
                }
            }

            // Sets the quantity on the bean in place without refreshing the list; commit later
            // treats a quantity of 0 as a herb that must be removed or corrected.
            @Override
            public void editNum(int postition, int num) {
                ChinaMedicineBean medicineBean = dataList.get(postition);
                medicineBean.setQuantity(num);
            }

            @Override
            public void rePlace(int position, ChinaMedicineBean beanDrug) {
                showReplacePopWindow(position,beanDrug.getMedicineName(),beanDrug.getReplaces());
            }
        });
        listview.setAdapter(editcnDrugAdapter);

        adddurg.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        reduce.setOnClickListener(this);
        add.setOnClickListener(this);
        selusenum.setOnClickListener(this);
        commit.setOnClickListener(this);

        // 贴敷隐藏是否 代煎 选项
        if (formType == 0) {
            // INVISIBLE rather than GONE hides the decoction row but keeps its space, and
            // disabling it stops taps on the container.
            helpmakemode.setVisibility(View.VISIBLE);
            helpmakemode.setEnabled(true);
        } else {
            helpmakemode.setVisibility(View.INVISIBLE);
            helpmakemode.setEnabled(false);
        }

        changeDrugModeUI();
        // One adapter is created over mReplaceList; each showReplacePopWindow call refills that
        // same list and attaches this adapter to the new ListView.
        replaceAdapter = new ReplaceAdapter(XHThis, mReplaceList);
        replaceAdapter.setClickItemListnenr(new ReplaceAdapter.ClickItemListnenr() {
            @Override
            public void onClick(int position) {
                //点击某行，单选切换
                for (int i = 0; i < mReplaceList.size(); i++) {
                    // Tapping the selected row clears it, and tapping another row selects it and
                    // clears the rest, so at most one is selected. For example, [false,true,false]
                    // with row 2 tapped becomes [false,false,true], and tapping row 2 again gives
                    // all false.
                    if (i != position) {
                        mReplaceList.get(i).setSelect(false);
                    } else {
                        mReplaceList.get(i).setSelect(!mReplaceList.get(i).isSelect());
                    }
                }
                replaceAdapter.notifyDataSetChanged();
            }
        });
    }

    //选择了替换药材
    ReplaceAdapter replaceAdapter;
    ListView lv_replace;
    PopupWindow rePlacePopWindow;
    List<ChinaMedicineBean> mReplaceList = new ArrayList<>();
    /**
     * Bottom sheet listing the replacement herbs for the row at position; the title shows the
     * current herb's name, and on save the selected replacement takes that row's place in
     * dataList.
     */
    private void showReplacePopWindow(int position,String title,List<ChinaMedicineBean> list) {
        // mReplaceList receives the same bean references as list, so the index from
        // findSelectReplaceDrug also indexes list in the save handler.
        mReplaceList.clear();
        mReplaceList.addAll(list);
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_replace_bottom, null);
        rePlacePopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .MATCH_PARENT, true);
        lv_replace = view.findViewById(R.id.lv_replace);
        TextView quit = (TextView) view.findViewById(R.id.quit);
        TextView save = (TextView) view.findViewById(R.id.save);
        TextView self_still = (TextView) view.findViewById(R.id.title);

        self_still.setText(title);

        lv_replace.setAdapter(replaceAdapter);

        // The R.id.view area and the quit button only dismiss the sheet and leave the herb
        // unchanged.
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rePlacePopWindow != null) {
                    rePlacePopWindow.dismiss();
                }
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rePlacePopWindow != null) {
                    rePlacePopWindow.dismiss();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //替换
                if (rePlacePopWindow != null) {
                    rePlacePopWindow.dismiss();
                }
                // The index is -1 when nothing is selected, and the row is then left as it was.
                int indexReplace = findSelectReplaceDrug();
                if (indexReplace != -1) {
                    // The whole entry is replaced by the replacement bean, so its own quantity and
                    // decoction methods apply, not those of the herb it replaces.
                    dataList.set(position,list.get(indexReplace));
                    editcnDrugAdapter.notifyDataSetChanged();
                }
            }
        });
        LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
        LinearLayout all = view.findViewById(R.id.all);
        // Touches on ll_popup only hide the keyboard and are consumed, while touches on all also
        // dismiss the popup.
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
        });

        all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                rePlacePopWindow.dismiss();
                return true;
            }
        });

        ColorDrawable dw = new ColorDrawable(0x33000000);
        rePlacePopWindow.setBackgroundDrawable(dw);
        rePlacePopWindow.setOutsideTouchable(true);
        try
        {
            view.measure(0,0);
        }
        catch (Exception e)
        {
        }
        // backgroundAlpha(0.7f) is paired with backgroundAlpha(1f) in the dismiss listener, which
        // runs however the popup is closed.
        backgroundAlpha(0.7f);
        rePlacePopWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        rePlacePopWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        rePlacePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public  void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Centred dialog for editing one herb's amount and, for formType 0, its decoction methods;
     * formType 1 shows a tip line instead of the method grid.
     */
    private void showEditNumAndTypePopWindow(int position,ChinaMedicineBean drugEdit){
        View view = LayoutInflater.from(this)
                .inflate(R.layout.pop_edit_replace_num_type, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .MATCH_PARENT, true);
        TextView title = view.findViewById(R.id.title);
        title.setText(drugEdit.getMedicineName());

        TextView tv_tips = view.findViewById(R.id.tvtips);
        tv_tips.setVisibility(formType == 1?View.VISIBLE:View.GONE);

        TextView sure = view.findViewById(R.id.sure);
        TextView cancel= view.findViewById(R.id.cancel);
        LinearLayout line_seltype = view.findViewById(R.id.line_seltype);

        GridView gridview = view.findViewById(R.id.gridview);

        line_seltype.setVisibility(formType == 0?View.VISIBLE:View.GONE);

        // Replaces the makeTypeAdapter field with an adapter over the shared makeTypeList.
        // initSelData is not called here, so the grid opens with whatever selection flags the list
        // already carries.
        makeTypeAdapter = new SelMakeTypeAdapter(XHThis,makeTypeList);
        gridview.setAdapter(makeTypeAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int launchItem, long l) {
                // A selected item can always be cleared, but an unselected one is selected only
                // while fewer than two are. With two already chosen, tapping a third shows the
                // toast and changes nothing.
                if (makeTypeList.get(launchItem).isSelect()) {
                    makeTypeList.get(launchItem).setSelect(!makeTypeList.get(launchItem).isSelect());
                    makeTypeAdapter.notifyDataSetChanged();
                } else {

                    if (getSelCount()>=2) {
                        ViewHub.showToast(XHThis,"最多可同时选中两个哦");
                    } else {
                        makeTypeList.get(launchItem).setSelect(!makeTypeList.get(launchItem).isSelect());
                        makeTypeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        ImageView add = view.findViewById(R.id.add);
        ImageView reduce = view.findViewById(R.id.reduce);
        EditText inputPop = view.findViewById(R.id.input);
        // Allows up to six digits for the amount, one more than the dose-count field on the main
        // screen.
        inputPop.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
        LinearLayout all = view.findViewById(R.id.all);
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                window.dismiss();
                return true;
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存
                String edit_input = inputPop.getText().toString();
                // An empty amount or one of 0 or less is rejected with a toast, and the dialog
                // stays open.
                if (StringUtil.isEmpty(edit_input)
                        || Integer.parseInt(edit_input) <= 0) {
                    ViewHub.showToast(XHThis, "请输入药材的克数");
                } else {
                    // Joins the selected names, keeping makeTypeList order, with a comma after
                    // each. Choosing A and C gives "A,C," and the trailing comma is then cut to
                    // "A,C"; with nothing selected the result is "".
                    String methods = "";
                    for (MakeTypeBean bean: makeTypeList) {
                        if (bean.isSelect()) {
                            methods+= bean.getName()+",";
                        }
                    }
                    if (methods.endsWith(",")) {
                        methods = methods.substring(0,methods.length() -1);
                    }

                    drugEdit.setDecoctingMethods(methods);
                    drugEdit.setQuantity(Integer.parseInt(edit_input));
                    // Removes the edited herb from its position and appends it, so it moves to the
                    // last row of the list.
                    dataList.remove(position);
                    dataList.add(drugEdit);
                    editcnDrugAdapter.notifyDataSetChanged();
                    window.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input counts as 0, so the first tap gives 1.
                int correct = 0;
                String edit_input = inputPop.getText().toString();
                if (StringUtil.isEmpty(edit_input)) {
                    correct = 0;
                } else {
                    correct = Integer.parseInt(edit_input);
                }
                ++correct;
                inputPop.setText(String.valueOf(correct));

                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int correct = 0;
                String edit_input = inputPop.getText().toString();
                if (StringUtil.isEmpty(edit_input)) {
                    correct = 0;
                } else {
                    correct = Integer.parseInt(edit_input);
                }
                // Stops at 0, so this button never takes the amount below zero.
                if (correct < 1) {
                    return;
                }
                --correct;
                inputPop.setText(String.valueOf(correct));
            }
        });


        ColorDrawable dw = new ColorDrawable(0x33000000);
        window.setBackgroundDrawable(dw);
        window.setOutsideTouchable(true);
        try
        {
            view.measure(0,0);
        }
        catch (Exception e)
        {
        }
        backgroundAlpha(0.7f);
        window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public  void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Returns the index of the first selected entry in mReplaceList, or -1 if none is selected;
     * the row click handler keeps at most one selected.
     */
    private int findSelectReplaceDrug(){
        for (int i=0;i<mReplaceList.size();i++) {
            if (mReplaceList.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adddurg://添加药材
                // Asks the application to kill any running AddChineseDrugAty before starting a
                // fresh one with the current state.
                BWApplication.getInstance().killActivity(AddChineseDrugAty.class.getName());
                if (recipeUseInfo == null) {
                    recipeUseInfo = new CnDrugUseMethodBean();
                }
                // Copies the toggle states into recipeUseInfo before it travels in the Intent.
                // Unlike commit, this path passes isHelpMake whatever the formType is.
                recipeUseInfo.setHelpMake(isHelpMake);
                recipeUseInfo.setInterUse(isInterUse);

                // An empty dose field is sent as 1 on this path, whereas commit rejects an empty
                // field or 0.
                int number = 1;
                if (!StringUtil.isEmpty(input.getText().toString())){
                    number = Integer.parseInt(input.getText().toString());
                }
                recipeUseInfo.setDayUse(usenum.getText().toString());
                recipeUseInfo.setNumber(number);
                // dataList is an ArrayList, so the cast to Serializable holds for the extra.
                startActivity(new Intent(XHThis, AddChineseDrugAty.class)
                        .putExtra("checkResult",checkResult)
                        .putExtra("checkResultIds",checkResultIds)
                        .putExtra("drugList", (Serializable) dataList)
                        .putExtra("recipeId", recipeId)
                        .putExtra("recipeUseInfo", recipeUseInfo)
                        .putExtra("memberId",memberId)
                        .putExtra("formType",formType)
                        .putExtra("pharmacyId",String.valueOf(pharmacyId))
                        .putExtra("pharmacyName",pharmacyName));
                break;
            case R.id.tv1:
                // Ignored while the use mode is unset or already internal. Switching calls
                // changeInterUse, which also clears the chosen dosage.
                if (isInterUse == null || isInterUse == true) {
                    return;
                }
                isInterUse = true;
                changeInterUse();
                break;
            case R.id.tv2:
                if (isInterUse == null || isInterUse == false) {
                    return;
                }
                isInterUse = false;
                changeInterUse();
                break;
            case R.id.tv3://是否代煎
                // Ignored while decoction does not apply or is already chosen; changeHelpMake only
                // recolours the pair.
                if (isHelpMake == null || isHelpMake == true) {
                    return;
                }
                isHelpMake = true;
                changeHelpMake();
                break;
            case R.id.tv4://是否代煎
                if (isHelpMake == null || isHelpMake == false) {
                    return;
                }
                isHelpMake = false;
                changeHelpMake();
                break;
            case R.id.reduce://减1
                reduceOne();
                break;
            case R.id.add://加1
                addOne();
                break;
            case R.id.selusenum://用量
                // Fetches the dosage options on every tap; the picker then opens from the response
                // in selUseTimeAndNum.
                if (FunctionHelper.isFastClick()){
                    return;
                }
                getDosageList();
                break;
            case R.id.commit://提交
                commit();
                break;
        }
    }

    /**
     * Decrements the dose count, treating an empty field as 0 and stopping at 0.
     */
    private void reduceOne() {
        String edit_input = input.getText().toString();
        int inputNum = 0;
        if (StringUtil.isEmpty(edit_input)) {
            inputNum = 0;
        } else {
            inputNum = Integer.parseInt(edit_input);
        }
        if (inputNum <= 0) {
            return;
        }
        --inputNum;
        input.setText(String.valueOf(inputNum));
    }

    /**
     * Increments the dose count; an empty field counts as 0, so the first tap gives 1.
     */
    private void addOne() {
        String edit_input = input.getText().toString();
        int inputNum = 0;
        if (StringUtil.isEmpty(edit_input)) {
            inputNum = 0;
        } else {
            inputNum = Integer.parseInt(edit_input);
        }
        ++inputNum;
        input.setText(String.valueOf(inputNum));
    }

    //修改用药方式UI
    private void changeInterUse() {
        // isInterUse is unboxed here, so it must be non-null; every caller sets it first.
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
        // The dosage is cleared because the dosage options depend on the use mode: getDosageList
        // sends it as useMethod, so the user must pick a dosage again.
        lastSelTimeNum = "";
        usenum.setText("");
    }

    //修改是否代煎UI
    private void changeHelpMake() {
        // isHelpMake is unboxed here; callers reach this method only after setting it to true or
        // false.
        if (isHelpMake) {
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


    /**
     * Holds the dosage chosen in the wheel picker; commit reloads it from usenum before use.
     */
    private String lastSelTimeNum = "";

    /**
     * Working list: it holds the names parsed from the herb's stored methods when the popup opens,
     * then the names picked on confirm.
     */
    List<String> selMakeTypeList = new ArrayList<>();
    PopupWindow popupWindow;
    SelMakeTypeAdapter makeTypeAdapter;
    /**
     * Decoction methods from the server. Their select flags are shared by both grid popups, and
     * initSelData rewrites them each time the bottom sheet opens.
     */
    List<MakeTypeBean> makeTypeList=new ArrayList<>();
    /**
     * Bottom sheet for choosing up to two decoction methods for one herb. The herb's
     * comma-separated decoctingMethods string is split and matched by name to pre-select items,
     * and on confirm the selected names are joined back and stored on that herb.
     */
    private void showMakeTypePopWindow(int position) {
        // Shows no popup once the activity is finishing or destroyed.
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing()) {
            return;
        }

        selMakeTypeList.clear();
        String methodsOld = dataList.get(position).getDecoctingMethods();
        if (!StringUtil.isEmpty(methodsOld)) {
            // For example, "A,B" gives ["A","B"]; a name with no matching item in makeTypeList
            // simply shows nothing as selected.
            String[] split = methodsOld.split(",");
            for (String s : split) {
                selMakeTypeList.add(s);
            }
        }
        initSelData();

        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_editcndrugmaketype_bottom, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, true);
        TextView sure = view.findViewById(R.id.sure);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView title = view.findViewById(R.id.title);
        GridView gridview = view.findViewById(R.id.gridview);

        makeTypeAdapter = new SelMakeTypeAdapter(XHThis,makeTypeList);
        gridview.setAdapter(makeTypeAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int launchItem, long l) {
                // Same rule as the other grid: clearing is always allowed, and a third selection
                // is refused.
                if (makeTypeList.get(launchItem).isSelect()) {
                    makeTypeList.get(launchItem).setSelect(!makeTypeList.get(launchItem).isSelect());
                    makeTypeAdapter.notifyDataSetChanged();
                } else {

                    if (getSelCount()>=2) {
                        ViewHub.showToast(XHThis,"最多可同时选中两个哦");
                    } else {
                        makeTypeList.get(launchItem).setSelect(!makeTypeList.get(launchItem).isSelect());
                        makeTypeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        title.setText(dataList.get(position).getMedicineName());
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Rebuilds the names from the flags in makeTypeList order, so the stored string
                // follows server order rather than tap order; with nothing selected, "" is stored.
                selMakeTypeList.clear();
                for (MakeTypeBean bean : makeTypeList) {
                    if (bean.isSelect()) {
                        selMakeTypeList.add(bean.getName());
                    }
                }

                String methods = "";
                for (String s : selMakeTypeList) {
                    methods += s +",";
                }
                if (methods.endsWith(",")) {
                    methods = methods.substring(0,methods.length() -1);
                }

                dataList.get(position).setDecoctingMethods(methods);
                editcnDrugAdapter.notifyDataSetChanged();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Counts the selected methods; the grid handlers call it to enforce the limit of two.
     */
    private int getSelCount(){
        int count = 0;
        for (MakeTypeBean bean : makeTypeList) {
            if (bean.isSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets each method's flag by exact name match against selMakeTypeList, discarding flags left
     * from an earlier popup.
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


    List<String> timeNumList = new ArrayList<>();
    /**
     * Opens the wheel picker over the fetched dosage names; the chosen name is stored in
     * lastSelTimeNum and shown in usenum.
     */
    private void selUseTimeAndNum() {
        // An empty response from getDosageList also ends here, with the retry toast.
        if (ListUtils.isEmpty(timeNumList)) {
            ViewHub.showToast(XHThis,"暂未获取到用量数据,请稍后重试");
            return;
        }

        ChangeDatePopwindow popwindow = new ChangeDatePopwindow(XHThis,timeNumList);
        popwindow.showAtLocation(tv1, Gravity.BOTTOM,0,0);
        popwindow.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
            @Override
            public void onClick(String birthday) {
                lastSelTimeNum = birthday;
                usenum.setText(lastSelTimeNum);
            }
        });

    }

    /**
     * Requests the decoction methods through the authorization wrapper and replaces makeTypeList
     * with the result. On error the base subscriber handles it and the list keeps its previous
     * contents.
     */
    private void getDecoctingMethods(){
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getDecoctingMethods(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MakeTypeBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<MakeTypeBean> list) {
                                super.onNext(list);
                                // Clearing first stops a repeat fetch, such as the one setMakeType
                                // starts, from duplicating entries.
                                makeTypeList.clear();
                                makeTypeList.addAll(list);
                            }
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        },XHThis);
    }

    /**
     * 获取用法
     */
    private void getDosageList() {
        // Sends useMethod (0 for internal, 1 for external), formType and pharmacyId, and for
        // formType 0 also whether the pharmacy decocts. The response replaces timeNumList and
        // opens the picker.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                // An unset use mode defaults to internal, and that default is kept in the field,
                // so the next commit sends true.
                if (isInterUse == null) {
                    isInterUse = true;
                }
                params.put("useMethod", isInterUse ? 0 : 1);
                params.put("formType", formType);
                params.put("pharmacyId", String.valueOf(pharmacyId));
                if (formType == 0) {
                    // When isHelpMake is null, decoctingDesignated is left out of the request.
                    if (isHelpMake != null) {
                        params.put("decoctingDesignated", isHelpMake);
                    }
                }
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getDosageList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<DosageBean>>(XHThis, false,"") {
                            @Override
                            public void onNext(List<DosageBean> list) {
                                super.onNext(list);
                                // Keeps only the display names, in response order, since the
                                // picker works on plain strings.
                                timeNumList.clear();
                                for (DosageBean bean : list) {
                                    timeNumList.add(bean.getDosageName());
                                }
                                selUseTimeAndNum();
                            }
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        },XHThis);
    }

    /**
     * Validates the herbs, the dose count and the dosage, writes them into recipeUseInfo, then
     * restarts OpenChineseDrugAty with the edited state and finishes this screen.
     */
    private void commit() {
        if (ListUtils.isEmpty(dataList)) {
            ViewHub.showToast(XHThis, "请选择药材");
            return;
        }
        String lessDrug = "";
        // Any herb with quantity 0 blocks the commit. For example, herbs X(0) and Y(5) give
        // lessDrug "X--,", which contains "--,", so the tip is shown and nothing is sent.
        for (ChinaMedicineBean drug : dataList) {
            if (drug.getQuantity() == 0) {
                lessDrug += drug.getMedicineName() + "--" + ",";
            }
        }
        if (lessDrug.contains("--,")) {
            lessDrug = lessDrug.substring(0, lessDrug.length() - 1);
            showTips("请删除库存不足药材或核对药材数量");
            return;
        }
        String editInput = input.getText().toString();
        // An empty or zero dose count is rejected here, although the adddurg path would send 1 for
        // an empty field.
        if (StringUtil.isEmpty(editInput) || Integer.parseInt(editInput) == 0) {
            ViewHub.showToast(XHThis, "请选择剂数");
            return;
        }
        // usenum's text decides the dosage, because changeDrugModeUI can fill it from
        // recipeUseInfo without going through the picker.
        lastSelTimeNum = usenum.getText().toString();
        if (StringUtil.isEmpty(lastSelTimeNum)) {
            ViewHub.showToast(XHThis, "请选择用量");
            return;
        }

        if (recipeUseInfo == null) {
            recipeUseInfo = new CnDrugUseMethodBean();
        }
        recipeUseInfo.setInterUse(isInterUse);
        // Pharmacy decoction applies only to formType 0; other forms store null.
        if (formType == 0) {
            recipeUseInfo.setHelpMake(isHelpMake);
        }else {
            recipeUseInfo.setHelpMake(null);
        }
        recipeUseInfo.setNumber(Integer.parseInt(editInput));
        recipeUseInfo.setDayUse(lastSelTimeNum);
        // Asks the application to close the prescribing, adding and editing screens before a new
        // OpenChineseDrugAty starts; the finish() call below also ends this instance.
        BWApplication.getInstance().killActivity(OpenChineseDrugAty.class.getName());
        BWApplication.getInstance().killActivity(AddChineseDrugAty.class.getName());
        BWApplication.getInstance().killActivity(EditChineseDrugAty.class.getName());
        // The member id travels under the key pid here, while AddChineseDrugAty receives it as
        // memberId.
        startActivity(new Intent(XHThis, OpenChineseDrugAty.class)
                .putExtra("checkResult",checkResult)
                .putExtra("checkResultIds",checkResultIds)
                .putExtra("drugList", (Serializable) dataList)
                .putExtra("fromEdit", true)
                .putExtra("recipeUseInfo", recipeUseInfo)
                .putExtra("recipeId", recipeId)
                .putExtra("pid", memberId)
                .putExtra("formType",formType)
                .putExtra("pharmacyId",String.valueOf(pharmacyId))
                .putExtra("pharmacyName",pharmacyName));
        finish();
    }

    /**
     * Seeds the toggles, dose count and dosage text from recipeUseInfo. A null helpMake stays null
     * except for formType 0, where it defaults to true; a null use mode defaults to internal; a
     * null dose count shows 7.
     */
    private void changeDrugModeUI() {
        if (recipeUseInfo != null) {
            if (recipeUseInfo.getHelpMake() == null) {
                isHelpMake = null;
                if (formType == 0) {
                    isHelpMake = true;
                    changeHelpMake();
                }
            } else {
                isHelpMake = recipeUseInfo.getHelpMake();
                changeHelpMake();
            }

            // changeInterUse below clears usenum, so the dosage must be restored after it, as it
            // is further down.
            isInterUse = recipeUseInfo.isInterUse();
            if (isInterUse == null) {
                isInterUse = true;
            }
            changeInterUse();

            if (recipeUseInfo.getNumber() != null) {
                input.setText(String.valueOf(recipeUseInfo.getNumber()));
            } else {
                input.setText("7");
            }

            // The dosage text is copied as it is; commit later requires it to be non-empty.
            usenum.setText(recipeUseInfo.getDayUse());
        }
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Centred modal tip with a single confirm button that dismisses it; the dim set before showing
     * is undone in the dismiss listener.
     */
    @Override
    public void showTips(String msg){
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(this)
                .inflate(R.layout.pop_tip, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) view.findViewById(R.id.tv_item_ok);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        tv_item_ok.setText("确定");
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        ColorDrawable cd = new ColorDrawable(0x33000000);
        window.setBackgroundDrawable(cd);
        // With outside touch turned off, the confirm button is the way the tip is meant to be
        // closed.
        window.setOutsideTouchable(false);
        try
        {
            view.measure(0,0);
        }
        catch (Exception e)
        {
        }
        backgroundAlpha(0.7f);
        window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

}
