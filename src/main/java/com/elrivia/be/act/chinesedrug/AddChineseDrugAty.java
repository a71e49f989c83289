/*
 * Screen for building a list of medicine entries, each with a quantity and optional decocting
 * methods, which it then hands to EditChineseDrugAty. Four tabs, chosen by selStatus, load paged
 * server lists: all medicines (searchable, and each row can be added or swapped for a replacement
 * candidate through popups), common prescriptions, the member's continued prescriptions, and
 * ancient prescriptions. Adding from the first tab appends to selDrugList, which backs pop_lv and
 * the selected count. Picking a whole prescription instead replaces selDrugList, posts it to the
 * stock endpoint and moves on with the returned list. The page and isRefresh fields are shared by
 * all four loaders, and the response callbacks read them to decide between replacing and
 * appending.
 */
package com.elrivia.be.act.chinesedrug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.adapter.AllChineseDrugAdapter;
import com.elrivia.be.act.chinesedrug.adapter.CommonCnRecipelAdapter;
import com.elrivia.be.act.chinesedrug.adapter.PopSelcnDrugAdapter;
import com.elrivia.be.act.chinesedrug.adapter.ReplaceAdapter;
import com.elrivia.be.act.chinesedrug.adapter.SelMakeTypeAdapter;
import com.elrivia.be.act.chinesedrug.adapter.TraditionRecipeAdapter;
import com.elrivia.be.act.chinesedrug.adapter.XufangChineseAdapter;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRpBean;
import com.elrivia.be.act.chinesedrug.model.ChinaXufBean;
import com.elrivia.be.act.chinesedrug.model.CnDrugUseMethodBean;
import com.elrivia.be.act.chinesedrug.model.MakeTypeBean;
import com.elrivia.be.act.traditionalrecipe.TraditionRecipeDetailAty;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRpBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChineseDrugAty extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at the instance being
     * destroyed, so a newer instance created before an older one is torn down keeps its reference.
     */
    public static AddChineseDrugAty mInstance;
    private ListView listview, lv_replace;
    private View bg_view, searchmode, view_bottom;
    private LinearLayout tab1, tab2, tab3, tab4, line_alldrug, pop_mode;
    private TextView tab1_tv, tab2_tv, tab3_tv, tab4_tv, seesel,
            next, tv_empty_tip;
    private RelativeLayout nodate;
    private EditText input;
    private View tab1_view, tab2_view, tab3_view, tab4_view;
    /**
     * page is 1-based and is sent as pageIndex with size as pageSize. selStatus picks the loader
     * in getDrugList, the adapter in changeSel and the search-bar layout in changeSeeUI. The four
     * tabs share one page counter, so each reload from scratch sets it back to 1 first.
     */
    private int page = 1, size = 20, selStatus = 0;// 0所有  1常用处方  2续方  3古方
    /**
     * true makes the next response clear its tab's list and close the refresh header; false makes
     * it append and close the load-more footer. Callers set it just before getDrugList, and the
     * callbacks read the field at the time the response arrives.
     */
    private boolean isRefresh = true;
    AllChineseDrugAdapter allAdapter;
    CommonCnRecipelAdapter cnRecipelAdapter;
    TraditionRecipeAdapter traditionRecipeAdapter;
    ReplaceAdapter replaceAdapter;
    XufangChineseAdapter xfChineseAdapter;
    List<ChinaXufBean> xfList = new ArrayList<>();
    List<ChinaMedicineBean> allList = new ArrayList<>();
    List<ChinaRpBean> cnList = new ArrayList<>();
    List<TraditionRpBean> mList = new ArrayList<>();
    /**
     * The working selection. pop_lv shows it, the selected label counts it, initAllList matches
     * rows against it by medicine id, and it leaves as the drugList extra. A stock response
     * replaces its contents wholesale.
     */
    List<ChinaMedicineBean> selDrugList = new ArrayList<>();
    ListView pop_lv;
    PopSelcnDrugAdapter selcnDrugAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Values taken from the intent and passed on unchanged to the next screen. The exceptions are
     * checkResult and the checkResultIds field below, which a picked prescription overwrites when
     * it carries non-empty values. getStringExtra yields null for a missing key, so the "" initial
     * values are replaced by null when the extra is absent.
     */
    private String checkResult = "", memberId, recipeId = "", pharmacyId, pharmacyName;
    private String checkResultIds = "";
    /**
     * Usage settings forwarded as the recipeUseInfo extra. A prescription pick from the common or
     * continued tab fills it; ancient-prescription picks and single-medicine adds leave it
     * untouched.
     */
    CnDrugUseMethodBean recipeUseInfo;
    /**
     * Holds the replacement candidates of the row whose replace button was tapped, and backs
     * replaceAdapter. addAll copies references, so the select flags set through this list are set
     * on the same objects the caller passed in. Because of that, indexes into it and into that
     * list line up.
     */
    List<ChinaMedicineBean> mReplaceList = new ArrayList<>();
    PopupWindow popupWindow;
    /**
     * Read from the intent, with -1 when absent. 0 fetches decocting methods and shows the method
     * grid in the quantity popup. 1 shows tvtips there. 2 adds type=0 to the medicine query and
     * leaves doses out of the stock request.
     */
    private int formType;
    /**
     * Filled by getDecoctingMethods, which is called only when formType is 0. Each opening of the
     * quantity popup resets and re-seeds its select flags, and at most two may be selected at
     * once.
     */
    List<MakeTypeBean> makeTypeList = new ArrayList<>();
    SelMakeTypeAdapter makeTypeAdapter;

    /**
     * Copies the intent extras into fields, seeds the selection, then wires views. No list request
     * is made here; the first load comes from onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_addchinesedrug);
        mInstance = this;
        checkResult = getIntent().getStringExtra("checkResult");
        checkResultIds = getIntent().getStringExtra("checkResultIds");
        recipeId = getIntent().getStringExtra("recipeId");
        formType = getIntent().getIntExtra("formType", -1);
        pharmacyId = getIntent().getStringExtra("pharmacyId");
        pharmacyName = getIntent().getStringExtra("pharmacyName");
        memberId = getIntent().getStringExtra("memberId");
        // The unchecked cast assumes drugList was written as a serializable list of
        // ChinaMedicineBean, as nextStep here does. A null or empty extra leaves the selection
        // empty.
        selDrugList.clear();
        Serializable drugList = getIntent().getSerializableExtra("drugList");
        if (drugList != null) {
            List<ChinaMedicineBean> list = (List<ChinaMedicineBean>) drugList;
            if (!ListUtils.isEmpty(list)) {
                selDrugList.addAll(list);
            }
        }
        // A missing extra gets a fresh bean, so recipeUseInfo is non-null from here on. setViews
        // and getMedicineStock call methods on it without a further null check.
        Serializable recipeUseInfoBean = getIntent().getSerializableExtra("recipeUseInfo");
        if (recipeUseInfoBean != null) {
            recipeUseInfo = (CnDrugUseMethodBean) recipeUseInfoBean;
        } else {
            recipeUseInfo = new CnDrugUseMethodBean();
        }
        if (formType == 0) {
            getDecoctingMethods();
        }
        // Order matters: setViews uses tv_empty_tip, the tabs and seesel, which findViews assigns.
        // It also creates replaceAdapter, which showReplacePopWindow later attaches.
        findViews();
        setViews();
        // The list starts on allAdapter (set in findViews), which matches selStatus 0. The tab
        // highlight is left as the layout defines it until a tab is tapped.
        selStatus = 0;
        isRefresh = true;
        page = 1;
    }

    /**
     * Binds views and registers every adapter callback. Each of the three prescription handlers
     * discards the current selection, clears row flags in allList, and ends in getMedicineStock,
     * which navigates once stock is known. Row flags cleared here are set again by initAllList on
     * the next all-medicines load.
     */
    private void findViews() {
        ImageView left_iv = findViewById(R.id.left_iv);
        left_iv.setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("添加药材");
        searchmode = findViewById(R.id.searchmode);
        bg_view = findViewById(R.id.bg_view);
        input = findViewById(R.id.input);
        pop_lv = findViewById(R.id.pop_lv);
        pop_mode = findViewById(R.id.pop_mode);
        view_bottom = findViewById(R.id.view_bottom);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
        next = findViewById(R.id.next);
        tab1_tv = findViewById(R.id.tab1_tv);
        tab2_tv = findViewById(R.id.tab2_tv);
        tab3_tv = findViewById(R.id.tab3_tv);
        tab4_tv = findViewById(R.id.tab4_tv);
        tab1_tv.setText("所有药品");
        tab2_tv.setText("常用处方");
        tab3_tv.setText("续方");
        tab4_tv.setText("古方");
        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);
        tab3_view = findViewById(R.id.tab3_view);
        tab4_view = findViewById(R.id.tab4_view);
        listview = findViewById(R.id.listview);
        nodate = findViewById(R.id.nodate);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        line_alldrug = findViewById(R.id.line_alldrug);
        seesel = findViewById(R.id.seesel);
        allAdapter = new AllChineseDrugAdapter(XHThis, allList);
        allAdapter.setAddListner(new AllChineseDrugAdapter.AddListner() {
            @Override
            public void add(int position) {
                // The row's own bean is edited and added. It is passed as replaceBean, with its
                // own index as parentPos.
                showEditNumAndTypePopWindow(position, allList.get(position));
            }

            @Override
            public void replace(int position, List<ChinaMedicineBean> replaceList) {
                showReplacePopWindow(position, replaceList);
            }
        });
        listview.setAdapter(allAdapter);
        cnRecipelAdapter = new CommonCnRecipelAdapter(XHThis, cnList);
        // Copies a common prescription into the selection and usage info. doses is always copied;
        // day use, remark and production requirements only when non-empty, so earlier values
        // survive blanks. useMethod 0 sets internal use, 1 clears it, and any other value leaves
        // it as it was. decoctingDesignated is copied as is, null included. For example, a
        // prescription with doses 7, useMethod 1 and an empty remark gives number 7, interUse
        // false and the previous remark.
        cnRecipelAdapter.setSelistiner(new CommonCnRecipelAdapter.Selistiner() {
            @Override
            public void click(int position) {
                selDrugList.clear();
                for (ChinaMedicineBean c : allList) {
                    c.setSelect(false);
                }
                selDrugList.addAll(cnList.get(position).getMedicines());
                // Check values are replaced only when the prescription has its own; otherwise
                // those passed in from the intent stay.
                if (!StringUtil.isEmpty(cnList.get(position).getCheckIds())) {
                    checkResultIds = cnList.get(position).getCheckIds();
                }
                if (!StringUtil.isEmpty(cnList.get(position).getCheckResults())) {
                    checkResult = cnList.get(position).getCheckResults();
                }
                if (recipeUseInfo == null) {
                    recipeUseInfo = new CnDrugUseMethodBean();
                }
                recipeUseInfo.setNumber(cnList.get(position).getDoses());
                if (!StringUtil.isEmpty(cnList.get(position).getDosageName())) {
                    recipeUseInfo.setDayUse(cnList.get(position).getDosageName());
                }
                if (cnList.get(position).getUseMethod() == 0) {
                    recipeUseInfo.setInterUse(true);
                } else if (cnList.get(position).getUseMethod() == 1) {
                    recipeUseInfo.setInterUse(false);
                }
                if (cnList.get(position).getDecoctingDesignated() == null) {
                    recipeUseInfo.setHelpMake(null);
                } else {
                    recipeUseInfo.setHelpMake(cnList.get(position).getDecoctingDesignated());
                }
                if (!StringUtil.isEmpty(cnList.get(position).getRemark())) {
                    recipeUseInfo.setRemark(cnList.get(position).getRemark());
                }
                if (!StringUtil.isEmpty(cnList.get(position).getProductionRequirements())) {
                    recipeUseInfo.setMakeRemark(cnList.get(position).getProductionRequirements());
                }
                getMedicineStock();
            }
        });
        xfChineseAdapter = new XufangChineseAdapter(XHThis, xfList);
        // Same mapping as the common-prescription handler, read from a continued-prescription
        // bean. The designated-decocting flag comes from isDecoctingDesignated here.
        xfChineseAdapter.setSelistiner(new XufangChineseAdapter.Selistiner() {
            @Override
            public void click(int position) {
                selDrugList.clear();
                for (ChinaMedicineBean c : allList) {
                    c.setSelect(false);
                }
                selDrugList.addAll(xfList.get(position).getMedicines());
                if (!StringUtil.isEmpty(xfList.get(position).getCheckIds())) {
                    checkResultIds = xfList.get(position).getCheckIds();
                }
                if (!StringUtil.isEmpty(xfList.get(position).getCheckResults())) {
                    checkResult = xfList.get(position).getCheckResults();
                }
                if (recipeUseInfo == null) {
                    recipeUseInfo = new CnDrugUseMethodBean();
                }
                recipeUseInfo.setNumber(xfList.get(position).getDoses());
                if (!StringUtil.isEmpty(xfList.get(position).getDosageName())) {
                    recipeUseInfo.setDayUse(xfList.get(position).getDosageName());
                }

                if (xfList.get(position).getUseMethod() == 0) {
                    recipeUseInfo.setInterUse(true);
                } else if (xfList.get(position).getUseMethod() == 1) {
                    recipeUseInfo.setInterUse(false);
                }
                if (xfList.get(position).isDecoctingDesignated() == null) {
                    recipeUseInfo.setHelpMake(null);
                } else {
                    recipeUseInfo.setHelpMake(xfList.get(position).isDecoctingDesignated());
                }
                if (!StringUtil.isEmpty(xfList.get(position).getRemark())) {
                    recipeUseInfo.setRemark(xfList.get(position).getRemark());
                }
                if (!StringUtil.isEmpty(xfList.get(position).getProductionRequirements())) {
                    recipeUseInfo.setMakeRemark(xfList.get(position).getProductionRequirements());
                }
                getMedicineStock();
            }
        });
        traditionRecipeAdapter = new TraditionRecipeAdapter(XHThis, mList);
        traditionRecipeAdapter.setItemClickLisitener(new TraditionRecipeAdapter.ItemClickLisitener() {
            // Only the medicines are taken from an ancient prescription; recipeUseInfo and the
            // check fields keep their current values. An empty medicine list shows a toast and
            // leaves the selection as it was.
            @Override
            public void clickUse(int position) {
                if (ListUtils.isEmpty(mList.get(position).getMediclines())) {
                    ViewHub.showToast(XHThis, "该处方暂无药材录入，请联系客服补充药材");
                } else {
                    selDrugList.clear();
                    for (ChinaMedicineBean c : allList) {
                        c.setSelect(false);
                    }
                    selDrugList.addAll(mList.get(position).getMediclines());
                    getMedicineStock();
                }
            }

            @Override
            public void clickMore(int position) {
                startActivity(new Intent(XHThis, TraditionRecipeDetailAty.class).putExtra("traditionRpBean", mList.get(position)));
            }
        });
        selcnDrugAdapter = new PopSelcnDrugAdapter(XHThis, selDrugList);
        // Clears the flag on every allList row whose id matches the entry being removed, then
        // removes that entry by position. The id must be read before remove, since afterwards
        // position points at the next entry.
        selcnDrugAdapter.setDelistniner(new PopSelcnDrugAdapter.Delistniner() {
            @Override
            public void del(int position) {
                for (ChinaMedicineBean c : allList) {
                    if (c.getMedicineId() == selDrugList.get(position).getMedicineId()) {
                        c.setSelect(false);
                    }
                }
                selDrugList.remove(position);
                selcnDrugAdapter.notifyDataSetChanged();
                changeSelNUm();
                allAdapter.notifyDataSetChanged();
            }
        });
        pop_lv.setAdapter(selcnDrugAdapter);
        //监听回车键
        input.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on ACTION_UP, so one Enter press reloads once rather than on both down and
            // up. getCurrentFocus can be null, which the catch absorbs. Returning false leaves the
            // key event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                try {
                    InputMethodManager imm = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isRefresh = true;
                page = 1;
                getDrugList();
            }
            return false;
        });
        // Every text change reloads the current tab from page 1 with the new text. Enter triggers
        // the same reload. The continued tab sends no key, and changeSeeUI hides the search bar
        // there.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isRefresh = true;
                page = 1;
                getDrugList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Shows a full-screen bottom sheet listing one row's replacement candidates, titled with that
     * row's name. It assigns the popupWindow field, which the listeners below dismiss through. The
     * flags the user sets on candidates stay on the shared bean objects after the sheet closes.
     */
    private void showReplacePopWindow(final int pos, final List<ChinaMedicineBean> replaceList) {
        mReplaceList.clear();
        mReplaceList.addAll(replaceList);
        View replacePop = LayoutInflater.from(XHThis).inflate(R.layout.pop_replace_bottom, null);
        popupWindow = new PopupWindow(replacePop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        lv_replace = replacePop.findViewById(R.id.lv_replace);
        TextView quit = replacePop.findViewById(R.id.quit);
        TextView save = replacePop.findViewById(R.id.save);
        TextView title = (TextView) replacePop.findViewById(R.id.title);
        title.setText(allList.get(pos).getMedicineName());
        lv_replace.setAdapter(replaceAdapter);
        replacePop.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Dismisses first, then opens the quantity popup for the chosen candidate, keeping
                // pos as the parent row. If no candidate is selected, findSelectReplaceDrug gives
                // -1 and nothing more happens. With candidates A, B, C and B ticked, index 1 is
                // found and B is edited.
                int replaceIndex = findSelectReplaceDrug();// 查到被选中的替换药品
                if (replaceIndex != -1) {
                    showEditNumAndTypePopWindow(pos, replaceList.get(replaceIndex));
                }
            }
        });
        final LinearLayout ll_popup = replacePop.findViewById(R.id.ll_popup);
        final LinearLayout allLayout = replacePop.findViewById(R.id.all);
        // Returning true consumes touches on the content panel, so they only hide the keyboard and
        // do not fall through to the outer layout, whose handler dismisses the sheet.
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupWindow.dismiss();
                return true;
            }
        });
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        try {
            replacePop.measure(0, 0);
        } catch (Exception e) {
        }
        // Paired with backgroundAlpha(1f) in the dismiss listener, so every way of closing the
        // sheet restores the value.
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        //popupWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Returns the index of the first selected candidate, or -1 when none is. replaceAdapter's
     * click handler keeps at most one selected.
     */
    private int findSelectReplaceDrug() {
        for (int i = 0; i < mReplaceList.size(); i++) {
            if (mReplaceList.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Centered popup for a quantity and, when formType is 0, up to two decocting methods for
     * replaceBean, which is either the row itself or a chosen candidate. On confirm, the bean is
     * appended to selDrugList. Nothing here checks whether that medicine is already selected, so
     * confirming the same medicine twice gives two entries and a count two higher.
     */
    private void showEditNumAndTypePopWindow(final int parentPos, final ChinaMedicineBean replaceBean) {
        View live_num = LayoutInflater.from(this).inflate(R.layout.pop_edit_replace_num_type, null);// 与要弹窗内容布局绑定
        final PopupWindow popupWindow = new PopupWindow(live_num, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView title = (TextView) live_num.findViewById(R.id.title);
        title.setText(replaceBean.getMedicineName());
        TextView tvtips = (TextView) live_num.findViewById(R.id.tvtips);
        tvtips.setVisibility(formType == 1 ? View.VISIBLE : View.GONE);
        TextView sure = (TextView) live_num.findViewById(R.id.sure);
        TextView cancel = (TextView) live_num.findViewById(R.id.cancel);
        LinearLayout line_seltype = (LinearLayout) live_num.findViewById(R.id.line_seltype);
        GridView gridview = (GridView) live_num.findViewById(R.id.gridview);
        line_seltype.setVisibility(formType == 0 ? View.VISIBLE : View.GONE);
        // Resets every method flag, then ticks those named in the bean's comma-separated
        // decoctingMethods. Names with no exact match in makeTypeList are ignored; for "A,B" only
        // the entries named exactly A and B get ticked.
        for (MakeTypeBean b : makeTypeList) {
            b.setSelect(false);
        }
        if (!StringUtil.isEmpty(replaceBean.getDecoctingMethods())) {
            String[] split = replaceBean.getDecoctingMethods().split(",");
            for (String s : split) {
                for (MakeTypeBean b : makeTypeList) {
                    if (s.equals(b.getName())) {
                        b.setSelect(true);
                    }
                }
            }
        }
        // A new adapter is built for each popup and stored in the field so the grid's click
        // handler below can refresh it.
        makeTypeAdapter = new SelMakeTypeAdapter(XHThis, makeTypeList);
        gridview.setAdapter(makeTypeAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewItem, int position, long id) {
                // Tapping a selected method unselects it. Tapping an unselected one adds it only
                // while fewer than two are ticked; a third gives a toast and changes nothing.
                if (makeTypeList.get(position).isSelect()) {
                    makeTypeList.get(position).setSelect(false);
                    makeTypeAdapter.notifyDataSetChanged();
                } else {
                    if (getSelTypeCount() >= 2) {
                        ViewHub.showToast(XHThis, "最多可同时选中两个哦");
                    } else {
                        makeTypeList.get(position).setSelect(true);
                        makeTypeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        ImageView add = (ImageView) live_num.findViewById(R.id.add);
        ImageView reduce = (ImageView) live_num.findViewById(R.id.reduce);
        final EditText inputPop = (EditText) live_num.findViewById(R.id.input);
        // Limits the field to six characters, so a digits-only entry is at most 999999 and fits
        // parseInt.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        inputPop.setFilters(filters);
        // A stored quantity of 0 leaves the field blank rather than showing 0.
        if (replaceBean.getQuantity() != 0) {
            inputPop.setText(String.valueOf(replaceBean.getQuantity()));
        }


        final LinearLayout ll_popup = live_num.findViewById(R.id.ll_popup);
        final LinearLayout allLayout = live_num.findViewById(R.id.all);
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupWindow.dismiss();
                return true;
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = inputPop.getText().toString();
                // Requires a non-empty value above 0; "0" or an empty field shows the toast and
                // keeps the popup open.
                if (!StringUtil.isEmpty(inputStr) && Integer.parseInt(inputStr) > 0) {
                    // Joins the selected method names with commas and drops the trailing one. With
                    // A and C ticked, "A,C," becomes "A,C"; with none ticked, the result is "".
                    String selTypeMakes = "";
                    for (MakeTypeBean b : makeTypeList) {
                        if (b.isSelect()) {
                            selTypeMakes += b.getName() + ",";
                        }
                    }
                    if (selTypeMakes.endsWith(",")) {
                        selTypeMakes = selTypeMakes.substring(0, selTypeMakes.length() - 1);
                    }
                    replaceBean.setDecoctingMethods(selTypeMakes);
                    replaceBean.setQuantity(Integer.parseInt(inputStr));
                    selDrugList.add(replaceBean);
                    // 添加进去的要控制选中状态
                    for (ChinaMedicineBean b : allList) {
                        // Matches by medicine id across all rows, so any row with the same id as
                        // the added bean is shown as selected, not only the parent row.
                        if (b.getMedicineId() == replaceBean.getMedicineId()) {
                            b.setSelect(true);
                        }
                    }
                    // 替换药的要修改数据
                    for (ChinaMedicineBean bean : allList.get(parentPos).getReplaces()) {
                        // Within the parent row's candidates, the added one takes its methods and
                        // quantity and every other one is reset. A row therefore carries at most
                        // one prepared candidate. When the row itself was added, only a candidate
                        // sharing its id would be kept.
                        if (bean.getMedicineId() == replaceBean.getMedicineId()) {
                            bean.setSelect(true);
                            bean.setDecoctingMethods(replaceBean.getDecoctingMethods());
                            bean.setQuantity(replaceBean.getQuantity());
                        } else {
                            bean.setSelect(false);
                            bean.setDecoctingMethods("");
                            bean.setQuantity(0);
                        }
                    }
                    allAdapter.notifyDataSetChanged();
                    // The dismiss listener refreshes the selected count, so it is not updated
                    // here.
                    popupWindow.dismiss();
                } else {
                    ViewHub.showToast(XHThis, "请输入药材的克数");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputPop.getText().toString();
                // An empty field counts as 0, so the first tap gives 1.
                int num = StringUtil.isEmpty(number) ? 0 : Integer.parseInt(number);
                num += 1;
                inputPop.setText(String.valueOf(num));
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputPop.getText().toString();
                int num = StringUtil.isEmpty(number) ? 0 : Integer.parseInt(number);
                // Stops at 0: "1" becomes "0" and a further tap leaves "0".
                if (num < 1) {
                    return;
                }
                num -= 1;
                inputPop.setText(String.valueOf(num));
            }
        });
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        try {
            live_num.measure(0, 0);
        } catch (Exception e) {
        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //popupWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on confirm, cancel and outside touch alike, so the selected label stays
                // current however the popup closes.
                backgroundAlpha(1f);
                changeSelNUm();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen. It reloads the current tab from
        // page 1 and refreshes the selected count.
        isRefresh = true;
        // Resetting page and isRefresh here makes the response replace the tab's list rather than
        // append to it.
        page = 1;
        getDrugList();
        changeSelNUm();
    }

    /**
     * Sets up pull-to-refresh and load-more, the click targets and replaceAdapter. Load-more
     * increments page before the request, and each loader's onError decrements it again, so a
     * failed page is requested once more next time.
     */
    private void setViews() {
        tv_empty_tip.setText("暂时还没有数据哦～");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                page = 1;
                getDrugList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isRefresh = false;
                page++;
                getDrugList();
            }
        });
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        seesel.setOnClickListener(this);
        bg_view.setOnClickListener(this);
        next.setOnClickListener(this);
        // The continued-prescription tab is hidden when the incoming usage info reports isTmp.
        if (recipeUseInfo != null && recipeUseInfo.isTmp()) {
            tab3.setVisibility(View.GONE);
        } else {
            tab3.setVisibility(View.VISIBLE);
        }
        replaceAdapter = new ReplaceAdapter(XHThis, mReplaceList);
        replaceAdapter.setClickItemListnenr(new ReplaceAdapter.ClickItemListnenr() {
            @Override
            public void onClick(int position) {
                // Single choice with toggle: tapping the selected candidate clears it, leaving
                // none selected; tapping another selects it and clears the rest.
                for (int i = 0; i < mReplaceList.size(); i++) {// 单选功能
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

    /**
     * Sends the reload to the loader of the current tab; a selStatus outside 0..3 sends nothing.
     */
    private void getDrugList() {
        switch (selStatus) {
            case 0:
                getMedicineList();
                break;
            case 1:
                getCommonRpList();
                break;
            case 2:
                getContinueList();
                break;
            case 3:
                getAncients();
                break;
        }
    }

    private void changeSeeUI() {
        switch (selStatus) {
            case 0:
                //所有药品
                line_alldrug.setVisibility(View.VISIBLE);
                // The search box is hidden only on the continued tab, whose loader sends no key;
                // line_alldrug is shown only on the all-medicines tab.
                searchmode.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 3:
                //常用处方、古方
                line_alldrug.setVisibility(View.GONE);
                searchmode.setVisibility(View.VISIBLE);
                break;
            case 2:
                //续方
                line_alldrug.setVisibility(View.GONE);
                searchmode.setVisibility(View.GONE);
                break;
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
     * Tabs set selStatus before changeSel, which reads it. The selected-panel toggle ignores taps
     * within 500 ms of the last one, the same length as its animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                selStatus = 0;
                changeSel();
                break;
            case R.id.tab2:
                selStatus = 1;
                changeSel();
                break;
            case R.id.tab3:
                selStatus = 2;
                changeSel();
                break;
            case R.id.tab4:
                selStatus = 3;
                changeSel();
                break;
            case R.id.seesel:
            case R.id.bg_view:
                if (FunctionHelper.isFastClick(500)) {
                    return;
                }
                startAnimation();
                break;
            case R.id.next:
                nextStep();
                break;
        }
    }

    /**
     * Debounced, and refuses to proceed with an empty selection. Any open EditChineseDrugAty is
     * closed by class name before a new one is started, and the current selection and usage info
     * are passed on without a stock check.
     */
    private void nextStep() {
        if (FunctionHelper.isFastClick()) {
            return;
        }
        if (getSelCount() == 0) {
            ViewHub.showToast(XHThis, "请选择药材");
            return;
        }
        BWApplication.getInstance().killActivity(EditChineseDrugAty.class.getName());
        if (recipeUseInfo == null) {
            recipeUseInfo = new CnDrugUseMethodBean();
        }
        startActivity(new Intent(XHThis, EditChineseDrugAty.class)
                .putExtra("checkResult", checkResult)
                .putExtra("checkResultIds", checkResultIds)
                .putExtra("drugList", (Serializable) selDrugList)
                .putExtra("recipeUseInfo", recipeUseInfo)
                .putExtra("recipeId", recipeId)
                .putExtra("memberId", memberId)
                .putExtra("formType", formType)
                .putExtra("pharmacyId", String.valueOf(pharmacyId))
                .putExtra("pharmacyName", pharmacyName)
        );
    }

    /**
     * Toggles the selected-medicine panel. When it is visible, the out animation plays and its end
     * callback hides both the panel and bg_view. Otherwise both are shown first and the in
     * animation plays. The arrow on seesel is swapped when each animation ends. The final notify
     * makes pop_lv show the current selection.
     */
    private void startAnimation() {
        final Drawable topjt = ResourcesCompat.getDrawable(getResources(), R.drawable.black_topjt, null);
        final Drawable bottomjt = ResourcesCompat.getDrawable(getResources(), R.drawable.black_bottomjt, null);
        final Animation in_anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2);
        final Animation out_anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out2);
        in_anim.setDuration(500);
        out_anim.setDuration(500);

        out_anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bg_view.setVisibility(View.GONE);
                pop_mode.setVisibility(View.GONE);
                seesel.setCompoundDrawablesWithIntrinsicBounds(null, null, bottomjt, null);
                seesel.setCompoundDrawablePadding(4);
            }
        });

        in_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seesel.setCompoundDrawablesWithIntrinsicBounds(null, null, topjt, null);
                seesel.setCompoundDrawablePadding(4);
            }
        });
        if (pop_mode.getVisibility() == View.VISIBLE) {
            pop_mode.startAnimation(out_anim);
        } else {
            bg_view.setVisibility(View.VISIBLE);
            pop_mode.setVisibility(View.VISIBLE);
            pop_mode.startAnimation(in_anim);
        }
        selcnDrugAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every tab style, highlights the chosen one, swaps the list adapter, updates the
     * search bar, then reloads from page 1. The other tabs' lists are not cleared, so returning to
     * a tab shows its old rows until the response arrives.
     */
    private void changeSel() {
        reSetSel();
        switch (selStatus) {
            case 0:
                tab1_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab1_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab1_tv.postInvalidate();
                tab1_view.setVisibility(View.VISIBLE);
                listview.setAdapter(allAdapter);
                break;
            case 1:
                tab2_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab2_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab2_tv.postInvalidate();
                tab2_view.setVisibility(View.VISIBLE);
                listview.setAdapter(cnRecipelAdapter);
                break;
            case 2:
                tab3_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab3_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab3_tv.postInvalidate();
                tab3_view.setVisibility(View.VISIBLE);
                listview.setAdapter(xfChineseAdapter);
                break;
            case 3:
                tab4_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab4_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab4_tv.postInvalidate();
                tab4_view.setVisibility(View.VISIBLE);
                listview.setAdapter(traditionRecipeAdapter);
                break;
        }
        changeSeeUI();
        isRefresh = true;
        page = 1;
        getDrugList();
    }

    /**
     * Puts all four tabs back to black, regular weight and hidden underline, so changeSel only
     * needs to style the chosen one.
     */
    private void reSetSel() {
        tab1_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tab2_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tab3_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tab4_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tab1_view.setVisibility(View.INVISIBLE);
        tab2_view.setVisibility(View.INVISIBLE);
        tab3_view.setVisibility(View.INVISIBLE);
        tab4_view.setVisibility(View.INVISIBLE);
        tab1_tv.setTypeface(Typeface.DEFAULT);
        tab2_tv.setTypeface(Typeface.DEFAULT);
        tab3_tv.setTypeface(Typeface.DEFAULT);
        tab4_tv.setTypeface(Typeface.DEFAULT);
        tab1_tv.postInvalidate();
        tab2_tv.postInvalidate();
        tab3_tv.postInvalidate();
        tab4_tv.postInvalidate();
    }

    private void showEditNumPopWindow(final int pos) {
        View live_num = LayoutInflater.from(this).inflate(R.layout.pop_editnum, null);// 与要弹窗内容布局绑定
        final PopupWindow popupWindow = new PopupWindow(live_num, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView title = (TextView) live_num.findViewById(R.id.title);
        TextView sure = (TextView) live_num.findViewById(R.id.sure);
        TextView cancel = (TextView) live_num.findViewById(R.id.cancel);
        LinearLayout add = (LinearLayout) live_num.findViewById(R.id.add);
        LinearLayout reduce = (LinearLayout) live_num.findViewById(R.id.reduce);
        final EditText inputPop = (EditText) live_num.findViewById(R.id.input);
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        inputPop.setFilters(filters);
        title.setText(allList.get(pos).getMedicineName());


        final LinearLayout ll_popup = live_num.findViewById(R.id.ll_popup);
        final LinearLayout allLayout = live_num.findViewById(R.id.all);
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupWindow.dismiss();
                return true;
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = inputPop.getText().toString();
                if (!StringUtil.isEmpty(inputStr) && Integer.parseInt(inputStr) > 0) {
                    allList.get(pos).setQuantity(Integer.parseInt(inputStr));
                    allList.get(pos).setSelect(true);
                    selDrugList.add(allList.get(pos));
                    popupWindow.dismiss();
                    allAdapter.notifyDataSetChanged();
                    changeSelNUm();
                } else {
                    ViewHub.showToast(XHThis, "请输入药材的数量");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputPop.getText().toString();
                int num = StringUtil.isEmpty(number) ? 0 : Integer.parseInt(number);
                num += 1;
                inputPop.setText(String.valueOf(num));
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputPop.getText().toString();
                int num = StringUtil.isEmpty(number) ? 0 : Integer.parseInt(number);
                if (num < 1) {
                    return;
                }
                num -= 1;
                inputPop.setText(String.valueOf(num));
            }
        });
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        try {
            live_num.measure(0, 0);
        } catch (Exception e) {
        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //popupWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                changeSelNUm();
            }
        });
    }

    /**
     * Shows the entry count of selDrugList, duplicates included, for example "已选(3)" for three
     * entries.
     */
    private void changeSelNUm() {
        int selCount = 0;
        if (!ListUtils.isEmpty(selDrugList)) {
            selCount = selDrugList.size();
        }
        seesel.setText("已选(" + selCount + ")");
    }

    /**
     * Counts ticked decocting methods, which the grid click handler uses to enforce the limit of
     * two.
     */
    private int getSelTypeCount() {
        int selcount = 0;
        for (MakeTypeBean b : makeTypeList) {
            if (b.isSelect()) {
                selcount++;
            }
        }
        return selcount;
    }

    /**
     * Returns the number of selected entries, 0 for an empty or absent list; nextStep uses it to
     * refuse an empty selection.
     */
    private int getSelCount() {
        int selcount = 0;
        if (!ListUtils.isEmpty(selDrugList)) {
            selcount = selDrugList.size();
        }
        return selcount;
    }

    /**
     * 所有药品
     */
    private void getMedicineList() {
        // Loads one page of all medicines for the search text, form type and pharmacy. The key is
        // read here, before the authorization callback, so the query uses the text as it was when
        // the call was made.
        String key = input.getText().toString();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("pageIndex", page);
                params.put("pageSize", size);
                params.put("formType", formType);
                params.put("pharmacyId", pharmacyId);
                // Form type 2 also sends type=0.
                if (formType == 2) {
                    params.put("type", 0);
                }
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getMedicineList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ChinaMedicineBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<ChinaMedicineBean> inList) {
                                super.onNext(inList);
                                // With isRefresh, the page replaces the list; otherwise it is
                                // appended. The numeric argument delays closing the header or
                                // footer by 2000 ms.
                                if (isRefresh) {
                                    allList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                if (!ListUtils.isEmpty(inList)) {
                                    allList.addAll(inList);
                                }
                                // Select flags in the server's fresh beans are re-derived from
                                // selDrugList, so rows already chosen show as selected on every
                                // page.
                                if (!ListUtils.isEmpty(allList)) {
                                    initAllList();
                                } else {
                                    allAdapter.notifyDataSetChanged();
                                }
                                nodate.setVisibility(ListUtils.isEmpty(allList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(allList) ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On failure the rows stay as they were. The refresh or load-more
                                // indicator is closed, and a failed load-more steps the page back.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                    page--;
                                }
                            }

                        }));
                return null;
            }
        }, XHThis);

    }

    private void testData() {
        allList.get(0).setDisabled(1);
        List<ChinaMedicineBean> daiList = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            ChinaMedicineBean map = new ChinaMedicineBean();
            map.setMedicineName("党参" + i);
            map.setMedicineId(i);
            map.setType(0);
            map.setDisabled(1);
            map.setPrice("30");
            map.setDosageUnit("克");
            map.setProducer("测试");
            daiList.add(map);
        }
        allList.get(0).setReplaces(daiList);
    }

    /**
     * Builds a map from medicine id to bean over the selection, then marks each row selected
     * exactly when its id is present. With a selection of ids {3, 8} and rows 3, 5, 8, rows 3 and
     * 8 are ticked and 5 is cleared. Repeated ids in the selection collapse to one key, which does
     * not matter since only membership is checked.
     */
    private void initAllList() {
        LinkedHashMap<Integer, ChinaMedicineBean> indexMap = new LinkedHashMap<>();
        indexMap.clear();
        for (ChinaMedicineBean bean : selDrugList) {
            indexMap.put(bean.getMedicineId(), bean);
        }
        for (ChinaMedicineBean bean : allList) {
            if (indexMap.containsKey(bean.getMedicineId())) {
                bean.setSelect(true);
            } else {
                bean.setSelect(false);
            }
        }
        allAdapter.notifyDataSetChanged();
        changeSelNUm();
    }

    /**
     * 常用处方
     */
    private void getCommonRpList() {
        // Loads one page of common prescriptions for the search text and form type. On failure it
        // also updates the empty view and toasts the message of an ApiException.
        String key = input.getText().toString();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("pageIndex", page);
                params.put("pageSize", size);
                params.put("formType", formType);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getCommonRpList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ChinaRpBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<ChinaRpBean> inList) {
                                super.onNext(inList);
                                if (isRefresh) {
                                    cnList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                if (!ListUtils.isEmpty(inList)) {
                                    cnList.addAll(inList);
                                }
                                cnRecipelAdapter.notifyDataSetChanged();
                                nodate.setVisibility(ListUtils.isEmpty(cnList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(cnList) ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                    page--;
                                }
                                nodate.setVisibility(ListUtils.isEmpty(cnList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(cnList) ? View.GONE : View.VISIBLE);
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }));
                return null;
            }
        }, XHThis);

    }

    /**
     * 续方
     */
    private void getContinueList() {
        // Loads the member's continued prescriptions by memberId and form type; no search key is
        // sent.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageIndex", page);
                params.put("pageSize", size);
                params.put("memberId", memberId);
                params.put("formType", formType);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getContinueList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ChinaXufBean>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<ChinaXufBean> inList) {
                                super.onNext(inList);
                                if (isRefresh) {
                                    xfList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                if (!ListUtils.isEmpty(inList)) {
                                    xfList.addAll(inList);
                                }
                                xfChineseAdapter.notifyDataSetChanged();
                                nodate.setVisibility(ListUtils.isEmpty(xfList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(xfList) ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                    page--;
                                }
                                nodate.setVisibility(ListUtils.isEmpty(xfList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(xfList) ? View.GONE : View.VISIBLE);
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 古方
     */
    private void getAncients() {
        // Loads one page of ancient prescriptions. Unlike the other loaders, the search text is
        // read inside the authorization callback, when the request is built.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                String key = input.getText().toString();
                Map<String, Object> params = new HashMap<>();
                params.put("pageIndex", page);
                params.put("pageSize", size);
                params.put("key", key);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getAncients(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<TraditionRpBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<TraditionRpBean> inList) {
                                super.onNext(inList);
                                if (isRefresh) {
                                    mList.clear();
                                    // This loader closes the header and footer with no delay.
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                mList.addAll(inList);
                                traditionRecipeAdapter.notifyDataSetChanged();
                                nodate.setVisibility(ListUtils.isEmpty(mList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(mList) ? View.GONE : View.VISIBLE);

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                    page--;
                                }
                                nodate.setVisibility(ListUtils.isEmpty(mList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(mList) ? View.GONE : View.VISIBLE);
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }));
                return null;
            }
        }, XHThis);

    }

    /**
     * Sends the current selection to the stock endpoint as JSON: formType, doses unless formType
     * is 2, one object per medicine, and pharmacyId. The response replaces the selection. If any
     * returned medicine has disabled == 1, showTips lists the affected names and its OK button
     * continues; otherwise the next screen opens at once. An empty response empties the selection
     * and opens nothing. A JSONException while building the body means no request is sent.
     */
    private void getMedicineStock() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject json = new JSONObject();
                try {
                    json.put("formType", formType);
                    if (formType != 2) {
                        json.put("doses", recipeUseInfo.getNumber());
                    }
                    JSONArray jmedicins = new JSONArray();
                    if (!ListUtils.isEmpty(selDrugList)) {
                        for (ChinaMedicineBean bean : selDrugList) {
                            JSONObject jincrease = new JSONObject();
                            jincrease.put("decoctingMethods", bean.getDecoctingMethods());
                            jincrease.put("dosageUnit", bean.getDosageUnit());
                            jincrease.put("medicineId", bean.getMedicineId());
                            jincrease.put("medicineName", bean.getMedicineName());
                            jincrease.put("price", bean.getPrice());
                            jincrease.put("quantity", bean.getQuantity());
                            jincrease.put("type", bean.getType());
                            jincrease.put("mappedCode", bean.getMappedCode());
                            jincrease.put("capacity", bean.getCapacity());
                            jincrease.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                            jincrease.put("saleUnit", bean.getSaleUnit());
                            jincrease.put("conflictIds", bean.getConflictIds());
                            jincrease.put("maxDosage", bean.getMaxDosage());
                            jincrease.put("standard", bean.getStandard());
                            jmedicins.put(jincrease);
                        }
                    }
                    json.put("mediclines", jmedicins);
                    json.put("pharmacyId", pharmacyId);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").getMedicineStock(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<List<ChinaMedicineBean>>(XHThis, true, "库存计算中...") {
                                @Override
                                public void onNext(List<ChinaMedicineBean> dataList) {
                                    super.onNext(dataList);
                                    selDrugList.clear();
                                    if (!ListUtils.isEmpty(dataList)) {
                                        selDrugList.addAll(dataList);
                                    }
                                    if (!ListUtils.isEmpty(selDrugList)) {
                                        boolean isSelNone = false;
                                        // Builds the out-of-stock message. For names X and Y it
                                        // accumulates "X--,Y--,", drops the last comma, appends
                                        // the notice, then strips the "--" markers, giving "X,Y"
                                        // followed by the notice.
                                        String ids = "";
                                        for (ChinaMedicineBean b : selDrugList) {
                                            if (b.getDisabled() == 1) {
                                                //缺货的
                                                ids += b.getMedicineName() + "--,";
                                                isSelNone = true;
                                            }
                                        }
                                        if (isSelNone) {
                                            ids = ids.substring(0, ids.length() - 1);
                                            ids = ids + "库存不足，请选用其他药材";
                                            showTips(ids.replace("--", ""));
                                        } else {
                                            BWApplication.getInstance().killActivity(EditChineseDrugAty.class.getName());
                                            if (recipeUseInfo == null) {
                                                recipeUseInfo = new CnDrugUseMethodBean();
                                            }
                                            startActivity(new Intent(XHThis, EditChineseDrugAty.class)
                                                    .putExtra("checkResult", checkResult)
                                                    .putExtra("checkResultIds", checkResultIds)
                                                    .putExtra("drugList", (Serializable) selDrugList)
                                                    .putExtra("recipeUseInfo", recipeUseInfo)
                                                    .putExtra("memberId", memberId)
                                                    .putExtra("recipeId", recipeId)
                                                    .putExtra("formType", formType)
                                                    .putExtra("pharmacyId", String.valueOf(pharmacyId))
                                                    .putExtra("pharmacyName", pharmacyName)
                                            );
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            }));

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Blocking notice: outside touches do not close it. Its OK button is the only way forward
     * shown here, and it opens EditChineseDrugAty with the stock-checked list, out-of-stock
     * entries included.
     */
    @Override
    public void showTips(String content) {
        View syncView = LayoutInflater.from(this).inflate(R.layout.pop_tip, null);// 与要弹窗内容布局绑定
        final PopupWindow popupWindow = new PopupWindow(syncView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_i_ok = syncView.findViewById(R.id.tv_item_ok);
        TextView tv_content = syncView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_i_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        tv_i_ok.setText("确定");
        tv_i_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                BWApplication.getInstance().killActivity(EditChineseDrugAty.class.getName());
                if (recipeUseInfo == null) {
                    recipeUseInfo = new CnDrugUseMethodBean();
                }
                startActivity(new Intent(XHThis, EditChineseDrugAty.class)
                        .putExtra("checkResult", checkResult)
                        .putExtra("checkResultIds", checkResultIds)
                        .putExtra("drugList", (Serializable) selDrugList)
                        .putExtra("recipeUseInfo", recipeUseInfo)
                        .putExtra("recipeId", recipeId)
                        .putExtra("memberId", memberId)
                        .putExtra("formType", formType)
                        .putExtra("pharmacyId", String.valueOf(pharmacyId))
                        .putExtra("pharmacyName", pharmacyName)
                );
            }
        });
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(false);
        try {
            syncView.measure(0, 0);
        } catch (Exception e) {
        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //popupWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Fetches the decocting method names once, with an empty parameter map, and replaces
     * makeTypeList. Nothing is refreshed here, because each quantity popup builds its own adapter
     * over this list; a popup opened before the response arrives shows an empty grid.
     */
    private void getDecoctingMethods() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getDecoctingMethods(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MakeTypeBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<MakeTypeBean> inList) {
                                super.onNext(inList);
                                makeTypeList.clear();
                                makeTypeList.addAll(inList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

}
