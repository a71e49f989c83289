/*
 * Lets the user edit one marketing package of drugs, identified by the "id" intent extra. onCreate
 * binds the views, and setViews wires the drug-row callbacks before requesting the package detail.
 * The rows are rebuilt either from the app-wide selection maps, when this package was saved
 * before, or from the server's drug list. A package count in et_num multiplies each drug's unit
 * number into its last number through the text watcher. Per-row pickers load an option list chosen
 * by selectPos and then show a popup that writes the choice into the row at curPosition. Saving
 * stores a BwMarkDrugBean and a DrugData list under id in BWApplication's maps; deleting removes
 * both entries; either way the screen finishes with RESULT_OK.
 */
package com.elrivia.be.act.recommenddrug;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.SelfDefineActivity;
import com.elrivia.be.act.index.adapter.DrugEditAdapter;
import com.elrivia.be.act.market.bean.BwMarkDrugBean;
import com.elrivia.be.act.market.bean.MarketingDetailBean;
import com.elrivia.be.act.recommenddrug.adapter.EditMarketDrugAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.UseInfoData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is shared between the click handlers, the adapter callbacks, the popup and two
 * AsyncTask classes, all of which read or write the fields below rather than passing values
 * between each other.
 */
public class EditMarketAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen; onDestroy clears it only if it still points at this
     * instance, so a newer instance created first keeps its reference.
     */
    public static EditMarketAty mInstance;
    /**
     * Package id, used as the key into both selection maps and as the detail request argument;
     * onCreate overwrites the initial value with the "id" extra, which is null when the extra is
     * absent.
     */
    private String id = "";
    private ImageView iv;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView save;
    private TextView del;
    private ImageView tv_num_del;
    private ImageView tv_num_del1;
    private EditText et_num;
    private ImageView tv_num_add;
    private ListViewForScrollView lv_drugs;
    /**
     * Adapter and rows share the same list object, so callbacks edit rows in place and then call
     * notifyDataSetChanged to redraw.
     */
    EditMarketDrugAdapter adapter;
    List<MarketingDetailBean.DrugsBean> data = new ArrayList<>();
    /**
     * Option category the picker serves, following the async tasks' comments: 0 dose count names,
     * 1 unit conversion, 2 usage type, 3 usage cycle, -1 none; it must be set before a task runs
     * because doInBackground reads it.
     */
    private int selectPos = -1;
    /**
     * Options for the current category, shared with DrugEditAdapter; each successful load clears
     * and refills it, and delItem removes entries from it.
     */
    private List <UseInfoData> mDataList = new ArrayList <>();
    /***
     * 用药周期
     */
    private HashMap <String, UseInfoData> hashMap = new HashMap <>();

    /**
     * Set by the selTimes and selUseType callbacks and read later by the popup's save button and
     * onActivityResult, so it must still index a valid row in data when those run.
     */
    private int curPosition;//当前编辑药品位置

    /**
     * Index into mDataList of the highlighted popup option; -1 means none, in which case saving
     * clears the row's field instead of setting it.
     */
    private int selectItemPos = -1;

    /**
     * Result of the latest clickFast call; the picker methods read it immediately after calling
     * clickFast.
     */
    private boolean isFast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_editmarket);
        mInstance = this;
        // id must be set before setViews, because setViews starts the detail request that sends
        // it.
        id = getIntent().getStringExtra("id");
        findViews();
        setViews();
    }

    /**
     * Binds the title bar and package views; the back arrow finishes without setting a result,
     * unlike save and delete.
     */
    private void findViews() {
        ImageView back = (ImageView) findViewById(R.id.left_iv);
        back.setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v->finish());
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("编辑套餐");
        iv = findViewById(R.id.iv);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        save = findViewById(R.id.save);
        del = findViewById(R.id.del);
        tv_num_del = findViewById(R.id.tv_num_del);
        tv_num_del1 = findViewById(R.id.tv_num_del1);
        tv_num_add = findViewById(R.id.tv_num_add);
        del.setOnClickListener(this);
        et_num = findViewById(R.id.et_num);
        lv_drugs = findViewById(R.id.lv_drugs);
        tv_num_del.setOnClickListener(this);
        tv_num_add.setOnClickListener(this);
        save.setOnClickListener(this);
        // Every change to et_num, including setText from reduceOne, addOne and the detail
        // response, runs changeDrugData and recomputes every row's last number.
        et_num.addTextChangedListener(new MyTextWatcher());
    }


    private void setViews() {
        // Installs the row adapter and its edit callbacks, then starts the detail load that fills
        // the rows.
        adapter = new EditMarketDrugAdapter(XHThis, data);
        lv_drugs.setAdapter(adapter);
        adapter.setOnEditDrugLister(new EditMarketDrugAdapter.OnEditDrugLister() {
            /** 编辑每次服用量*/
            @Override
            public void selTimes(int position) {
                curPosition = position;
                selDayTimes();
            }

            /** 每日数量减一*/
            @Override
            public void reduceOne(int position, String dayNum) {
                // The adapter supplies the already-decremented daily amount; this only stores it
                // and redraws.
                data.get(position).setDayUseNum(dayNum);
                adapter.notifyDataSetChanged();
            }

            /** 每日数量加一*/
            @Override
            public void addOne(int position, String dayNum) {
                data.get(position).setDayUseNum(dayNum);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void inputNum(int position, String dayNum) {
                // Unlike reduceOne and addOne, typed input is stored without notifyDataSetChanged,
                // so the row is not redrawn while it is being edited.
                data.get(position).setDayUseNum(dayNum);
            }

            @Override
            public void selUseType(int position) {
                curPosition = position;
                selectUseType();
            }
        });

        // Called after the adapter is attached, so the notifyDataSetChanged in the response
        // handler reaches the list.
        getMarketDetail();
    }

    /** 选择每日服用次数*/
    private void selDayTimes() {
        // A fast repeat tap is rejected here, before selectPos changes or a task starts.
        clickFast();
        if (isFast) {
            return;
        }
        // Category 0 makes DataGetAsyncTask load the dose-count options and then open the popup
        // for row curPosition.
        selectPos = 0;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{});
    }

    /** 选择用药周期*/
    private void selectUseType() {
        clickFast();
        if (isFast) {
            return;
        }
        // Category 2 makes DataGetAsyncTask load the usage-type options before the popup opens.
        selectPos = 2;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{});
    }


    /**
     * FunctionHelper.isFastClick decides whether this tap counts as too fast; the toast is shown
     * only in that case.
     */
    private void clickFast() {
        /**快速点击*/
        isFast = FunctionHelper.isFastClick();
        if (isFast) {
            ViewHub.showShortToast(XHThis, "点击太快");
        }
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four views that registered this activity as their click listener: package
        // count down, up, save and delete.
        int viewId = v.getId();
        if (viewId == R.id.tv_num_del) {
            reduceOne();
        } else if (viewId == R.id.tv_num_add) {
            addOne();
        } else if (viewId == R.id.save) {
            saveMarketList();
        } else if (viewId == R.id.del) {
            delMarket();
        }
    }

    /**
     * Removes this package from both app-wide maps and returns RESULT_OK, the same result code as
     * saving.
     */
    private void delMarket() {
        if (BWApplication.selMarketInfoList.containsKey(id)) {
            BWApplication.selMarketInfoList.remove(id);
        }
        if (BWApplication.selMarketDrugList.containsKey(id)) {
            BWApplication.selMarketDrugList.remove(id);
        }
        backFinish();
    }


    /**
     * Parses the package count, falling back to 1 when et_num is empty or not an integer; for
     * example "" saves a count of 1 and "4" saves 4.
     */
    private void saveMarketList() {
        int count = 1;
        try {
            count = Integer.parseInt(et_num.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        BwMarkDrugBean bean = new BwMarkDrugBean();
        bean.setMarketId(id);
        bean.setNum(count);
        // marketPrice comes from the detail response and stays "" if the response has not arrived
        // yet.
        bean.setPrice(marketPrice);
        BWApplication.selMarketInfoList.put(id, bean);
        // A fresh list is assigned, so the loop below does not modify the list that an earlier
        // save stored under id.
        drugList = new ArrayList <>();
        drugList.clear();
        // Each DrugData carries both the edited usage fields and the display fields, so
        // getMarketDetail can rebuild the rows from the map alone; lastNum already includes the
        // count multiplier applied by changeDrugData.
        for (MarketingDetailBean.DrugsBean itemBean : data) {
            DrugData drugData = new DrugData();
            drugData.setMarket(true);
            drugData.setMarketId(id);
            drugData.setMartketDayuseNum(itemBean.getDayUseNum()); //用药数量
            drugData.setMartketDrugid(itemBean.getDrugId()); //药品
            //换算数量
            drugData.setMartketUnitName(itemBean.getUnitName());//3袋/盒
            drugData.setMartketuseNum(itemBean.getUseNum());
            drugData.setMartketUsenumName(itemBean.getUseNumName());
            drugData.setMartketUseType(itemBean.getUseType());//用药周期

            drugData.setMarketDrugName(itemBean.getName());
            drugData.setMarketDrugLastNum(itemBean.getLastNum());
            drugData.setMarketDrugPrice(itemBean.getDurgPrice());
            drugData.setMarketDrugStandard(itemBean.getStandard());
            drugData.setMarketDrugProducer(itemBean.getProducer());
            drugData.setMarketDrugUnitNum(itemBean.getNum());
            drugList.add(drugData);//单次药品总数量（不含数量倍数）
        }
        // Both branches end with put(id, drugList), which replaces any earlier list stored for id.
        if (BWApplication.selMarketDrugList.containsKey(id)) {
            BWApplication.selMarketDrugList.remove(BWApplication.selMarketDrugList.get(id));
            BWApplication.selMarketDrugList.put(id, drugList);
        } else {
            BWApplication.selMarketDrugList.put(id, drugList);
        }

        backFinish();
    }

    /**
     * Returns RESULT_OK with an empty intent, so the caller reads the change from BWApplication's
     * maps rather than from the intent.
     */
    private void backFinish() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Decrements the package count without going below 1: "3" becomes "2", while "1" or unparsable
     * text leaves the field unchanged.
     */
    private void reduceOne() {
        int count = 1;
        try {
            count = Integer.parseInt(et_num.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count <= 1) {
            return;
        }
        int num = count - 1;
        et_num.setText(String.valueOf(num));
        // Moves the cursor to the end of the new text; setText has already triggered the watcher.
        et_num.setSelection(et_num.getText().toString().length());
    }

    /**
     * Increments the package count; unparsable text counts as 1, so it becomes "2".
     */
    private void addOne() {
        int count = 1;
        try {
            count = Integer.parseInt(et_num.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int num = count + 1;
        et_num.setText(String.valueOf(num));
        et_num.setSelection(et_num.getText().toString().length());
    }

    /**
     * Loads the package detail through BaseHttpUtils.goAuthorization; the subscriber fills the
     * header views and rebuilds data, and exceptions from building the request are only printed.
     */
    public void getMarketDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG)
                            .MarketingActivityDetail(id)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber <MarketingDetailBean>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(MarketingDetailBean bean) {
                                    super.onNext(bean);
                                    if (bean != null) {
                                        tv1.setText(bean.getName());
                                        tv2.setText("¥" + bean.getMarketPrice());//销售价
                                        // Trims a trailing zero fraction from the discount rate:
                                        // "8.00" shows as "8" and "8.0" as "8", while "8.50" is
                                        // shown unchanged.
                                        String temp =bean.getSixRate();//折扣率
                                        if (bean.getSixRate().endsWith(".00")) {
                                            temp = bean.getSixRate().replace(".00", "");
                                        }
                                        if (bean.getSixRate().endsWith(".0")) {
                                            temp = bean.getSixRate().replace(".0", "");
                                        }
                                        tv3.setText(temp);
                                        tv4.setText(bean.getRemark());
                                        tv5.setText(bean.getRule());
                                        GlideUtls.glideCommonPhotos(XHThis, bean.getFilePath(), iv, R.drawable.nopic);
                                        // Rows are cleared before either source refills them, so a
                                        // repeated response does not duplicate rows.
                                        data.clear();
                                        // A package saved earlier is restored from the stored
                                        // DrugData list, keeping the user's edits; otherwise rows
                                        // come fresh from the server.
                                        if (BWApplication.selMarketDrugList.containsKey(id)) {
                                            Set <Map.Entry <String, List <DrugData>>> entries = BWApplication.selMarketDrugList.entrySet();
                                            // Scans the map entries for the key equal to id and
                                            // converts each stored DrugData back into a row bean
                                            // field by field, mirroring saveMarketList.
                                            for (Map.Entry <String, List <DrugData>> entry : entries) {
                                                if (entry.getKey().equals(id)) {
                                                    List <DrugData> drugList = entry.getValue();
                                                    for (DrugData itemBean : drugList) { //药品单个数据（不含数量倍数）
                                                        MarketingDetailBean.DrugsBean bean1 = new MarketingDetailBean.DrugsBean();
                                                        bean1.setDayUseNum(itemBean.getMartketDayuseNum());
                                                        bean1.setDrugId(itemBean.getMartketDrugid());
                                                        bean1.setUnitName(itemBean.getMartketUnitName());
                                                        bean1.setUseNum(itemBean.getMartketuseNum());
                                                        bean1.setUseNumName(itemBean.getMartketUsenumName());
                                                        bean1.setUseType(itemBean.getMartketUseType());
                                                        bean1.setName(itemBean.getMarketDrugName());
                                                        bean1.setLastNum(itemBean.getMarketDrugLastNum());
                                                        bean1.setDurgPrice(itemBean.getMarketDrugPrice());
                                                        bean1.setProducer(itemBean.getMarketDrugProducer());
                                                        bean1.setStandard(itemBean.getMarketDrugStandard());
                                                        bean1.setNum(itemBean.getMarketDrugUnitNum());
                                                        data.add(bean1);
                                                    }
                                                }
                                            }
                                            if (BWApplication.selMarketInfoList.containsKey(id)) {
                                                BwMarkDrugBean bwMarkDrugBean = BWApplication.selMarketInfoList.get(id);
                                                int num = bwMarkDrugBean.getNum();
                                                // Restoring the saved count through setText fires
                                                // the watcher, which recomputes lastNum; for
                                                // example, num "2" with a saved count of 3 gives
                                                // "6".
                                                et_num.setText(String.valueOf(num));
                                                et_num.setSelection(et_num.getText().toString().length());
                                            }
                                        } else {
                                            if (!ListUtils.isEmpty(bean.getDrugs())) {
                                                data.addAll(bean.getDrugs());
                                            }
                                            // Fresh server rows start with lastNum equal to their
                                            // unit num, which matches a package count of 1.
                                            for (MarketingDetailBean.DrugsBean drugsBean : data) {
                                                drugsBean.setLastNum(drugsBean.getNum());
                                            }
                                        }
                                        // Kept for saveMarketList, which stores it as the package
                                        // price.
                                        marketPrice = bean.getMarketPrice();
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * 套餐价格
     */
    private String marketPrice = "";

    /**
     * List built by the most recent save and stored under id in BWApplication.selMarketDrugList.
     */
    List <DrugData> drugList = new ArrayList <>();

    /**
     * Only afterTextChanged acts, so every row is recomputed once per edit of the package count.
     */
    public class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changeDrugData();
        }
    }

    /**
     * Parses the package count (1 if unparsable), toggles which decrement icon is visible, then
     * sets each row's lastNum to unit num times count; for example num "3" and count 4 give "12".
     */
    private void changeDrugData() {
        int count = 1;
        try {
            count = Integer.parseInt(et_num.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At a count of 1, tv_num_del1 is shown in place of tv_num_del, and only tv_num_del is
        // wired to reduceOne.
        if (count == 1) {
            tv_num_del1.setVisibility(View.VISIBLE);
            tv_num_del.setVisibility(View.GONE);
        } else {
            tv_num_del1.setVisibility(View.GONE);
            tv_num_del.setVisibility(View.VISIBLE);
        }
        for (MarketingDetailBean.DrugsBean itemBean : data) {
            int calculateCount = Integer.valueOf(itemBean.getNum()) * count;
            itemBean.setLastNum(String.valueOf(calculateCount));
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Adapter of the current popup, kept in a field so delItem and setItemCheck can refresh it
     * after the popup is built.
     */
    DrugEditAdapter drugEditAdapter;

    /**
     * Shows a full-screen popup with a translucent backdrop and a grid of mDataList options; it
     * depends on DataGetAsyncTask having just filled mDataList and on selectPos and curPosition
     * naming the category and row.
     */
    private void showPopWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_roomrecommend_druginfo, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);

        final View ll_popup = popupView.findViewById(R.id.ll_popup);
        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);
        GridView gv_items = popupView.findViewById(R.id.gv_items);
        TextView tv_define = popupView.findViewById(R.id.tv_define);
        TextView tv_save = popupView.findViewById(R.id.tv_save);
        // Each popup starts with no highlighted option until the preselection loop below finds
        // one.
        selectItemPos = -1;
        drugEditAdapter = new DrugEditAdapter(XHThis, mDataList);
        drugEditAdapter.setType(selectPos);
        // delData switches on the type the adapter reports to choose which delete request to send
        // for the pressed option.
        drugEditAdapter.setDelLister(new DrugEditAdapter.DelLister() {
            @Override
            public void del(UseInfoData bean, int type, int pos) {
                if (bean == null) {
                    ViewHub.showShortToast(XHThis, "数据为空");
                    return;
                }
                delData(bean, type, pos);
            }
        });
        gv_items.setAdapter(drugEditAdapter);
        String selectItem = "";
        // Category 0 compares against the row's dose-count name and category 2 against its usage
        // type; any other value leaves selectItem empty.
        switch (selectPos) {
            case 0:
                selectItem = data.get(curPosition).getUseNumName();
                break;
            case 2:
                selectItem = data.get(curPosition).getUseType();
                break;
            default:
                break;
        }
        drugEditAdapter.setSelectItem(selectItem);
        // The first option whose use_name equals the row's current value is highlighted; with no
        // match selectItemPos stays -1, so saving without a tap clears the field.
        for (int i = 0; i < mDataList.size(); i++) {
            UseInfoData bean = mDataList.get(i);
            if (bean.getUse_name().equals(selectItem)) {
                selectItemPos = i;
                break;
            }
        }
        gv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                selectItemPos = position;
                drugEditAdapter.setSelectItem("" + mDataList.get(selectItemPos).getUse_name());
            }
        });
        gv_items.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView <?> parent, View view, int position, long id) {
                // Long press sets is_check on every option whose drid is positive and redraws the
                // grid.
                setItemCheck(position);
                return false;
            }
        });
        // Opens SelfDefineActivity for a custom value in the same category; the reply arrives in
        // onActivityResult under request code 100.
        tv_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(XHThis, SelfDefineActivity.class);
                intent.putExtra("type", selectPos);
                startActivityForResult(intent, 100);
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // -1 means nothing was preselected or tapped, or the highlighted option was
                // deleted.
                if (selectItemPos == -1) {//清空输入
                    switch (selectPos) {
                        case 0:
                            data.get(curPosition).setUseNumName("");
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            data.get(curPosition).setUseType("");
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (selectPos) {
                        case 0:
                            // Choosing a dose-count name also copies the option's frequency_num
                            // into the row's useNum.
                            data.get(curPosition).setUseNumName("" + mDataList.get(selectItemPos).getUse_name());
                            data.get(curPosition).setUseNum(mDataList.get(selectItemPos).getFrequency_num());
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            data.get(curPosition).setUseType("" + mDataList.get(selectItemPos).getUse_name());
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }

                }

            }
        });
        // Cancel resets both selection indexes, leaving the row unchanged.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectPos = -1;
                selectItemPos = -1;
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // An ACTION_UP above or below ll_popup dismisses the popup; only the vertical bounds are
        // checked, and every touch on the backdrop is consumed by returning true.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /*** 删除项目*/
    private void delData(UseInfoData bean,
                         final int type, final int pos) {
        // Local id holds the option's pkid and hides the package id field inside this method.
        final int id = bean.getPkid();
        switch (type) {
            case 0://删除每日次数
                BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                    @Override
                    public Object onGo() {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("pkid", id);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jb.toString());
                            addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                                    .delUseNum(body)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber <Object>(XHThis, true, "加载中") {
                                        @Override
                                        public void onNext(Object bean) {
                                            super.onNext(bean);
                                            delItem(pos);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // The local entry is also removed when the error is a
                                            // NullPointerException.
                                            if (e instanceof NullPointerException) {
                                                delItem(pos);

                                            }
                                        }
                                    }));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, XHThis);

                break;
            case 1://删除换算单位
                break;
            case 2://删除用药方式
                BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                    @Override
                    public Object onGo() {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("pkid", id);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jb.toString());
                            addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                                    .delUseInfo(body)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber <Object>(XHThis, true, "加载中") {
                                        @Override
                                        public void onNext(Object bean) {
                                            super.onNext(bean);
                                            delItem(pos);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (e instanceof NullPointerException) {
                                                delItem(pos);

                                            }
                                        }
                                    }));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, XHThis);

                break;
            case 3://清楚服药周期
                BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                    @Override
                    public Object onGo() {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("pkid", id);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jb.toString());
                            addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                                    .delUseCycle(body)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber <Object>(XHThis, true, "加载中") {
                                        @Override
                                        public void onNext(Object bean) {
                                            super.onNext(bean);
                                            delItem(pos);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (e instanceof NullPointerException) {
                                                delItem(pos);
                                            }
                                        }
                                    }));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;

                    }
                }, XHThis);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps selectItemPos on the same option after a removal: with 3 selected, deleting 1 gives 2,
     * deleting 3 gives -1, and deleting 5 leaves 3.
     */
    private void delItem(int delPos) {
        if (delPos == selectItemPos) {
            selectItemPos = -1;
        } else {
            if (delPos < selectItemPos) {
                selectItemPos -= 1;
            }
        }
        if (!ListUtils.isEmpty(mDataList)) {
            // Removes the entry at delPos; an index outside the list removes nothing, although the
            // grid is still redrawn.
            for (int i = 0; i < mDataList.size(); i++) {
                if (i == delPos) {
                    mDataList.remove(i);
                    break;
                }
            }
            if (drugEditAdapter != null) {
                drugEditAdapter.notifyDataSetChanged();
            }
        }
    }

    /*** 选择*/
    private void setItemCheck(int checkPos) {
        if (!ListUtils.isEmpty(mDataList)) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getDrid() > 0) {
                    mDataList.get(i).is_check = true;
                }

            }
            if (drugEditAdapter != null) {
                drugEditAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The soft keyboard is hidden before the row is updated.
            FunctionHelper.hideSoftInput(this);
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                String content = data.getStringExtra("content");
                switch (type) {
                    case 0://每日用药次数
                        this.data.get(curPosition).setUseNumName(content);
                        calumn();
                        break;
                    case 1://换算数量
                        break;
                    case 2://用药周期
                        this.data.get(curPosition).setUseType(content);
                        calumn();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reloads mDataList for the current selectPos without reopening the popup; tv_define leaves
     * selectPos at the category that started the custom entry.
     */
    private void calumn() {
        new Data2GetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{});
    }

    /***
     * Asynctask threads to load data
     * 以下内容皆为线程类
     */
    private class Data2GetAsyncTask extends AsyncTask <String, String, String> {
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // The result defaults to the success string, so a selectPos without a case still goes
            // down the success branch.
            String result = "Request Success";
            switch (selectPos) {
                case 0://服药次数
                    result = restApi.baseUseNumListGet();
                    break;
                case 1://数量换算:使用得方式为购药的时间
                    result = restApi.baseUseUnitListGet();
                    break;
                case 2://用药方式
                    result = restApi.baseUseInfoListGet();
                    break;
                case 3://用药周期
                    result = restApi.baseUseCycleListGet();
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops both the task's loading dialog and the application dialog before reading the
            // result.
            LoadingDialog.getInstance(XHThis).stop();
            BWApplication.getInstance().dismissDialog();
            // Any string other than "Request Success" is treated as an error message and shown in
            // a toast.
            if (result.equals("Request Success")) {
                List <UseInfoData> useNumList = restApi.getUseInfoList();
                // The list is cleared even when the new result is empty, so options from an
                // earlier category do not remain.
                mDataList.clear();
                if (useNumList != null && useNumList.size() > 0) {
                    mDataList.addAll(useNumList);
                    if (selectPos == 0 || selectPos == 3) {
                        for (int i = 0; i < useNumList.size(); i++) {
                            hashMap.put(useNumList.get(i).getUse_num_name(), useNumList.get(i));
                        }
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /***
     * 数据请求异步类
     */
    private class DataGetAsyncTask extends AsyncTask <String, String, String> {

        /**
         * Each task owns its own MasterApi; doInBackground fills it and onPostExecute reads the
         * loaded options back through getUseInfoList.
         */
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // A selectPos without a case makes no request and returns the success string.
            String result = "Request Success";
            switch (selectPos) {
                case 0://每次的剂量
                    result = restApi.baseUseNumListGet();
                    break;
                case 1://数量换算:使用得方式为购药的时间
                    result = restApi.baseUseUnitListGet();
                    break;
                case 2://用药方式
                    result = restApi.baseUseInfoListGet();
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            BWApplication.getInstance().dismissDialog();
            // The popup opens only after a successful load, with mDataList already refilled for
            // the selected category.
            if (result.equals("Request Success")) {
                List <UseInfoData> useNumList = restApi.getUseInfoList();
                mDataList.clear();
                if (useNumList != null && useNumList.size() > 0) {
                    mDataList.addAll(useNumList);
                    if (selectPos == 0 || selectPos == 3) {
                        for (int i = 0; i < useNumList.size(); i++) {
                            hashMap.put(useNumList.get(i).getUse_num_name(), useNumList.get(i));
                        }
                    }
                }
                // showPopWindow runs on the main thread in onPostExecute, after the loading dialog
                // has been stopped.
                showPopWindow();
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

}
