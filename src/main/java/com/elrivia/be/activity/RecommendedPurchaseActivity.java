/*
 * Shows a paged, searchable, category-filtered list of drugs and lets the user recommend one drug,
 * with a quantity, to one or more patients. onCreate wires search, pull-to-refresh and load-more
 * to getData, whose response either replaces or extends data depending on isRefresh; getClassList
 * fills mData4ShowTmp, which showDrugPopWindow displays so a tap can change classId and reload.
 * Sending starts from the adapter's send callback: with a patient id from the intent it confirms
 * straight away, otherwise ChoosePatientActivity returns patients whose ids are read from
 * BWApplication.selectUserHm. sureSendPop then collects a quantity, sendRecommendBuy posts it, and
 * loadSuccess passes the result to the chat helper. page, isRefresh, key, classId and selItem are
 * fields read later inside asynchronous callbacks, so they must be set before each request starts.
 */
package com.elrivia.be.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.index.adapter.DrugAddSortAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.AllDrugsAdapter;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.AllDrugsBean;
import com.elrivia.be.di.http.model.RPMsgBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.easeui.model.CustBean;
import com.elrivia.be.presenter.data.DeptItemTmp;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedPurchaseActivity extends BaseActivity {
    private EditText et_search;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView dataLv;
    private View rl_empty_tip;
    /**
     * One-based page number; load-more increments it before requesting, and getData's onError
     * steps it back so a failed page is asked for again instead of skipped.
     */
    private int page = 1;
    private int size = 15;
    /**
     * Read when a getData response or error arrives to decide whether results replace data and
     * which refresh animation to finish, so every caller sets it before calling getData.
     */
    private boolean isRefresh = true;
    /**
     * Backs the list adapter; item clicks index into it by position, so its order must match the
     * adapter's.
     */
    List<AllDrugsBean> data = new ArrayList<>();
    /**
     * Taken from the search box only when the search button is tapped; typing or clearing the box
     * alone does not change the query.
     */
    private String key = "";
    private AllDrugsAdapter adapter;
    private String hz_name = "";
    /**
     * "0" matches the pkid of the "全部" entry that getClassList puts first, so the initial load and
     * that entry request the same class.
     */
    private String classId = "0";
    /**
     * Patient id from the hz_mid extra, 0 when absent; a value above 0 makes sendMsg target just
     * this patient with send type 1.
     */
    private int mId;
    /**
     * Drug whose send button was last tapped; the confirm dialog title, the request body and
     * loadSuccess all read it later.
     */
    private AllDrugsBean selItem = null;
    /**
     * Reused as a one-element list around selItem when building the chat message.
     */
    List<AllDrugsBean> drugsList = new ArrayList<>();
    ImageView right_tv_iv;
    /**
     * Flat list mixing header rows (item type 0) and selectable rows (item type 1); the popup
     * adapter is built on this same list.
     */
    private List<DeptItemTmp> mData4ShowTmp = new ArrayList<>();
    /**
     * Index into mData4ShowTmp of the highlighted row; -1 means none has been picked yet.
     */
    private int selectPos = -1;
    private static final int PATIENT_RESULT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_p);
        // Empties the shared patient selection so ids left from an earlier screen are not sent
        // with a type 2 request.
        BWApplication.selectUserHm.clear();
        mId = getIntent().getIntExtra("hz_mid", 0);
        hz_name = getIntent().getStringExtra("userName");
        TextView center = findViewById(R.id.title_tv);
        center.setText("推荐购买");
        et_search = findViewById(R.id.et_search);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        findViewById(R.id.view_right).setOnClickListener(view -> showDrugPopWindow());
        ((TextView) findViewById(R.id.right_tv)).setText("分类");
        ((TextView) findViewById(R.id.right_tv)).setVisibility(View.VISIBLE);
        right_tv_iv = findViewById(R.id.right_tv_iv);
        right_tv_iv.setBackgroundResource(R.drawable.general_fenlei);
        right_tv_iv.setVisibility(View.VISIBLE);
        dataLv = findViewById(R.id.data_xlv);
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh goes back to page 1 so the response replaces the list.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getData();
        });
        // Load-more asks for the next page and its response is appended to data.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getData();
        });
        // Searching captures the typed text, trimmed, and restarts from page 1 with the current
        // classId still applied.
        findViewById(R.id.tv_search).setOnClickListener(v -> {
            key = et_search.getText().toString().trim();
            isRefresh = true;
            page = 1;
            getData();
        });
        // Only empties the box; the list keeps the old results until the next search.
        findViewById(R.id.clear).setOnClickListener(v -> {
            et_search.setText("");
        });
        adapter = new AllDrugsAdapter(XHThis);
        dataLv.setAdapter(adapter);
        dataLv.setLayoutManager(new LinearLayoutManager(XHThis));
        // The row's drug is stored before sendMsg because the confirm dialog and the later request
        // read selItem instead of taking it as an argument.
        adapter.setOnSendMsg(tmp -> {
            selItem = tmp;
            sendMsg();
        });
        // The lambda's adapter parameter hides the field; position is used to index data, and any
        // exception here is only logged.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            try {
                AllDrugsBean item = data.get(position);
                Intent intent = new Intent(XHThis, RecommDrugDetailActivity.class);
                intent.putExtra("drugId", "" + item.getDrugId());
                intent.putExtra("userName", hz_name);
                intent.putExtra("hz_mid", mId);
                intent.putExtra("bean", item);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The category list and first page are requested independently, so the popup shows
        // whatever mData4ShowTmp holds when opened, which may still be empty.
        getClassList();
        isRefresh = true;
        page = 1;
        getData();
    }

    private void sendMsg() {
        // With a known patient id the dialog opens directly with type 1; otherwise the picker is
        // opened and its result arrives in onActivityResult.
        if (mId > 0) {
            // Builds e.g. "确定将" + drug name + " " + common name + "发送至" + hz_name + "购买吗"; if
            // selItem is null the drug part is left out.
            String title = "确定将" + ((selItem != null) ? selItem.getDrugName() + " " + selItem.getCommonName() : "") + "发送至"
                    + hz_name + "购买吗";
            sureSendPop(title, 1);
        } else {
            Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
            intent.putExtra("showLabel", false);
            intent.putExtra("isBuy", true);
            startActivityForResult(intent, PATIENT_RESULT);
        }
    }

    /**
     * Runs under BaseHttpUtils.goAuthorization. Type 1 sends only mId; type 2 sends every key of
     * BWApplication.selectUserHm parsed as an integer; any other type sends an empty id array. A
     * key that fails to parse throws into the catch below, so the request is never made.
     */
    private void sendRecommendBuy(int type, String qty) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject object = new JSONObject();

                try {
                    JSONArray array = new JSONArray();
                    if (type == 1) {
                        array.put(mId);
                    } else if (type == 2) {
                        if (!ListUtils.isEmpty(BWApplication.selectUserHm)) {
                            Set<Map.Entry<String, PatientData>> set = BWApplication.selectUserHm.entrySet();
                            for (Map.Entry<String, PatientData> entry : set) {
                                array.put(Integer.valueOf(entry.getKey()));
                            }
                        }
                    }
                    // The body's type is always "0"; the method's type argument only chooses the
                    // recipient list.
                    object.put("type", String.valueOf(0));
                    // drugId is left out of the body when no drug has been selected.
                    if (selItem != null) {
                        object.put("drugId", selItem.getDrugId());
                    }
                    // qty is sent as the raw text from the dialog, not parsed.
                    object.put("qty", qty);
                    object.put("memerIds", array);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .sendRecommendBuy(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<RPMsgBean>>(XHThis, true, "发送中") {
                                @Override
                                public void onNext(List<RPMsgBean> bean) {
                                    super.onNext(bean);
                                    // Only a successful response reaches loadSuccess, which is
                                    // where the chat message is sent and the selection cleared.
                                    loadSuccess(qty, bean);
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
    /**
     * Sets qty on selItem itself, since drugsList holds that same object, hands the server's
     * RPMsgBean list and the drug to ChatUtls, then clears the shared patient map so the next send
     * starts empty.
     */
    private void loadSuccess(String qty, List<RPMsgBean> bean) {
        drugsList.clear();
        drugsList.add(selItem);
        for (AllDrugsBean drugsBean : drugsList) {
            drugsBean.setQty(qty);
        }
        ChatUtls.sendRecommendMsg(XHThis, bean, drugsList);
        ViewHub.showivToast("已发送");
        BWApplication.selectUserHm.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's successful result is handled; a result with empty content is dropped
        // without a dialog.
        if (resultCode == RESULT_OK && requestCode == PATIENT_RESULT) {
            String inputStr = data.getStringExtra("content");
            String userIdName = data.getStringExtra("userIdName");
            if (StringUtil.isEmpty(inputStr)) return;
            String name = "";
            if (selItem != null)
                name += selItem.getDrugName() + " " + selItem.getCommonName();
            if (!StringUtil.isEmpty(userIdName)) {
                // Picked names are split on "、": with more than four, e.g. "a、b、c、d、e", the title
                // lists a,b,c then the size of selectUserHm; four or fewer show the whole string.
                String[] maritalStatus = userIdName.split("、");
                String title = "";
                if (maritalStatus.length > 4) {
                    title = "确定将" + name + "发送至" + maritalStatus[0] + "," + maritalStatus[1] + "," + maritalStatus[2] + "等" + BWApplication.selectUserHm.size() + "位患者购买吗";
                } else {
                    title = "确定将" + name + "发送至" + userIdName + "购买吗";
                }
                // Type 2 makes sendRecommendBuy take recipients from BWApplication.selectUserHm
                // rather than mId.
                sureSendPop(title, 2);
            }


        }
    }

    /**
     * Builds the popup's flat list: "全部" first as a selectable row with pkid "0", then for each
     * CustBean a header row followed by one selectable row per disease item carrying the disease
     * id. E.g. one cust with two diseases gives four rows.
     */
    private void getClassList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getMDCustList(String.valueOf(0))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<CustBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<CustBean> deptList) {
                                super.onNext(deptList);
                                // Cleared first so a repeated call replaces the list instead of
                                // appending duplicates.
                                mData4ShowTmp.clear();
                                DeptItemTmp item = new DeptItemTmp();
                                item.setItemType(1);
                                item.setName("全部");
                                item.setPkid("0");
                                mData4ShowTmp.add(item);
                                if (!ListUtils.isEmpty(deptList)) {
                                    for (CustBean bean : deptList) {
                                        item = new DeptItemTmp();
                                        item.setItemType(0);
                                        // The "" + concatenation turns a null name or id into the
                                        // text "null" instead of failing.
                                        item.setName("" + bean.getCustName());
                                        item.setPkid("" + bean.getCustId());
                                        mData4ShowTmp.add(item);
                                        if (!ListUtils.isEmpty(bean.getDiseaseItems())) {
                                            for (CustBean.DiseaseItemsBean item1 : bean.getDiseaseItems()) {
                                                DeptItemTmp tmp = new DeptItemTmp();
                                                tmp.setItemType(1);
                                                tmp.setName("" + item1.getDiseaseName());
                                                tmp.setPkid("" + item1.getDiseaseId());
                                                mData4ShowTmp.add(tmp);
                                            }
                                        }
                                    }
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Requests one page with the current page, size, classId and key; the response is merged into
     * data according to isRefresh, which is read when the response arrives.
     */
    private void getData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageindex", page);
                map.put("pagesize", size);
                map.put("classId", classId);//分类id
                map.put("flag", String.valueOf(1));
                map.put("key", key);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getAllDrug(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<AllDrugsBean>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<AllDrugsBean> invoiceInfoBean) {
                                super.onNext(invoiceInfoBean);

                                // A refresh clears data before adding the new page; load-more
                                // keeps the earlier pages and appends.
                                if (isRefresh) {
                                    data.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(invoiceInfoBean))
                                    data.addAll(invoiceInfoBean);
                                //显示空布局
                                rl_empty_tip.setVisibility(ListUtils.isEmpty(data) ? View.VISIBLE : View.GONE);
                                adapter.setNewData(data);
                            }

                            // Errors still end the matching animation; for load-more the page
                            // number is rolled back so the next load-more retries the same page.
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                //关闭动画
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                                //其他错误
                                if (e instanceof ApiException) {
                                    ApiException resultException = (ApiException) e;
                                    String errorMsg = resultException.getErrorMessage();
                                    Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * Builds a new category popup on each open, sharing mData4ShowTmp with its adapter and
     * highlighting selectPos.
     */
    private void showDrugPopWindow() {
        View contentview = LayoutInflater.from(this).inflate(R.layout.pop_drugsort, null);
        final PopupWindow window = new PopupWindow(contentview, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        TextView titleTv = (TextView) contentview.findViewById(R.id.tv_title);
        ListView orderLv = (ListView) contentview.findViewById(R.id.data_xlv);
        View out = contentview.findViewById(R.id.view_out);
        out.setOnClickListener(v -> window.dismiss());
        titleTv.setText("药品分类");
        final DrugAddSortAdapter adapter = new DrugAddSortAdapter(XHThis, mData4ShowTmp);
        orderLv.setAdapter(adapter);
        adapter.setSelectItem(selectPos);
        orderLv.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows (type 0) ignore taps and leave the popup open.
            if (mData4ShowTmp.get(position).getItemType() == 0) {
                return;
            }
            // Choosing a row sets classId to its pkid and reloads from page 1, keeping the current
            // search key.
            selectPos = position;
            DeptItemTmp deptItemTmp = mData4ShowTmp.get(position);
            classId = deptItemTmp.getPkid();
            isRefresh = true;
            page = 1;
            getData();
            adapter.notifyDataSetChanged();
            window.dismiss();
        });
        window.setOutsideTouchable(true);
        try {
            contentview.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置背景颜色变暗
        backgroundAlpha(0.7f);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        //添加pop窗口关闭事件
        window.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Quantity dialog for a send; type is passed through to sendRecommendBuy to choose recipients.
     * It returns without a dialog when FunctionHelper.isFastClick(1000) reports true.
     */
    public void sureSendPop(String title, int type) {
        if (FunctionHelper.isFastClick(1000)) {
            return;
        }
        View contentview = LayoutInflater.from(this).inflate(R.layout.pop_sure_send, null);
        final PopupWindow window = new PopupWindow(contentview, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        LinearLayout ll_popup = contentview.findViewById(R.id.ll_popup);
        LinearLayout detract = (LinearLayout) contentview.findViewById(R.id.reduce);
        LinearLayout add = (LinearLayout) contentview.findViewById(R.id.add);
        EditText inputContent = (EditText) contentview.findViewById(R.id.input);
        inputContent.setSelection(inputContent.getText().toString().length());
        TextView tv_content = (TextView) contentview.findViewById(R.id.content);
        TextView tv_sure = (TextView) contentview.findViewById(R.id.sure);
        TextView tv_cancel = (TextView) contentview.findViewById(R.id.cancel);
        tv_content.setText(title);
        // Touches on the popup body hide the keyboard and are consumed by returning true.
        ll_popup.setOnTouchListener((view, motionEvent) -> {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
        //减号
        detract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = inputContent.getText().toString();
                // Empty text counts as 0; the minus button never goes below 1, e.g. 3 becomes 2
                // then 1, and further taps leave 1.
                int qty = StringUtil.isEmpty(inputStr) ? 0 : Integer.parseInt(inputStr);
                if (qty > 1) {
                    qty--;
                    inputContent.setText(String.valueOf(qty));
                    inputContent.setSelection(inputContent.getText().toString().length());
                }

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       String inputStr = inputContent.getText().toString();
                                       // Empty text counts as 0, so the first plus on an empty box
                                       // gives 1.
                                       int qty = StringUtil.isEmpty(inputStr) ? 0 : Integer.parseInt(inputStr);
                                       qty++;
                                       inputContent.setText(String.valueOf(qty));
                                       inputContent.setSelection(inputContent.getText().toString().length());
                                       //隐藏软键盘
                                       FunctionHelper.hideSoftInputKey(XHThis);
                                   }
                               }
        );
        tv_cancel.setOnClickListener(v -> {
            window.dismiss();
        });
        tv_sure.setOnClickListener(v -> {
            String inputStr = inputContent.getText().toString();
            // Only emptiness is checked, so any non-empty text, "0" included, is sent.
            if (StringUtil.isEmpty(inputStr)) {
                Toast.makeText(XHThis, "请输入数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes as soon as the request starts; success or failure is reported by
            // the subscriber, not here.
            sendRecommendBuy(type, inputStr);
            window.dismiss();
        });
        backgroundAlpha(0.7f);
        window.setOutsideTouchable(true);
        window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        //添加pop窗口关闭事件
        window.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }
}
