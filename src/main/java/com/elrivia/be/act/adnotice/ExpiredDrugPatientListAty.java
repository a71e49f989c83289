/*
 * Pages through the expiring-drug patients of one notice. onCreate and pull-to-refresh load page 1
 * and replace the rows, while load-more asks for the next page and appends to it. The page,
 * isRefresh and dataList fields are shared by the listeners and the response callbacks, so each
 * response acts on the flags set just before its request. Each response closes the matching header
 * or footer animation, adds only patients who have drugs, and then calls refreshUI.
 */
package com.elrivia.be.act.adnotice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.adapter.ExpiredDrugAdapter;
import com.elrivia.be.act.adnotice.model.ExpiredDrugBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 临期、过期处方提醒：系统通知里的一条提醒对应的患者列表（"itemId" 为该通知的 business ids），
 * 每个患者列出即将到期的药品，可一键发消息提醒患者续药。
 */
public class ExpiredDrugPatientListAty extends BaseActivity {

    SmartRefreshLayout refreshLayout;
    ListView listView;
    View empty;

    ExpiredDrugAdapter adapter;

    /**
     * The page number starts at 1. A size of 20 is sent as the pagesize on every request.
     */
    int page = 1;
    int size = 20;
    boolean isRefresh = true;
    List<ExpiredDrugBean> dataList = new ArrayList<>();

    /**
     * Overwritten in onCreate by the intent extra, which makes it null if the extra is absent.
     */
    private String itemId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expired_drug_patient_list_aty);
        itemId = getIntent().getStringExtra("itemId");
        findView();
        setView();
        // Set explicitly before the first load so that its response clears dataList and closes the
        // refresh header.
        isRefresh = true;
        page = 1;
        getExpiredList();
    }

    private void findView() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("临期过期处方提醒");
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listview);
        empty = findViewById(R.id.empty);
    }

    private void setView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getExpiredList();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page = page + 1;
            getExpiredList();
        });
        adapter = new ExpiredDrugAdapter(XHThis);
        // The adapter is given dataList itself, so the later clear and add calls on it appear once
        // refreshUI calls notifyDataSetChanged.
        adapter.setData(dataList);
        listView.setAdapter(adapter);
    }

    /**
     * Patient/DrugExpiredList?business_ids&pageindex&pagesize
     */
    public void getExpiredList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The page and size are sent as strings, for example "2" and "20", together with
                // the notice's ids in itemId.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .DrugExpiredList(itemId, page + "", size + "")
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ExpiredDrugBean>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<ExpiredDrugBean> list) {
                                super.onNext(list);
                                // Old rows are cleared only when a refresh response arrives, so
                                // the list stays on screen while it loads and a failed refresh
                                // keeps it.
                                if (isRefresh) {
                                    dataList.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(list)) {
                                    // 药品为空的患者没有可提醒的内容，不列出
                                    for (ExpiredDrugBean bean : list) {
                                        // Because patients are dropped here, a page can add fewer
                                        // than 20 rows, or none at all, even when the server
                                        // returned a full page.
                                        if (!ListUtils.isEmpty(bean.getDrugs()))
                                            dataList.add(bean);
                                    }
                                }
                                refreshUI();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    // A failed load-more steps the page back, for example from 3
                                    // to 2, so the next pull asks for page 3 again.
                                    page = page - 1;
                                }
                                refreshUI();
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void refreshUI() {
        adapter.notifyDataSetChanged();
        // The empty view and the list are always shown opposite to each other, based on dataList
        // after filtering.
        empty.setVisibility(ListUtils.isEmpty(dataList) ? View.VISIBLE : View.GONE);
        listView.setVisibility(ListUtils.isEmpty(dataList) ? View.GONE : View.VISIBLE);
    }
}
