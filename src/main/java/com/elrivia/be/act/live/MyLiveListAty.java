/*
 * Shows the lives as a two-column grid with pull-to-refresh and load-more paging. onCreate finds
 * the views, wires them, then loads page 1. The refresh and load-more listeners set page and
 * isRefresh before calling getLiveList, and its response handlers read both to decide whether to
 * replace or append to liveList. liveList is the one list shared by the click handler and the
 * adapter, and refreshEmpty shows the empty view in place of the grid whenever it holds nothing.
 */
package com.elrivia.be.act.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.live.model.MyliveBean;
import com.elrivia.be.act.selfdefinehome.adapter.SelfVideoAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的直播间: the doctor's lives as cover cards (the same cards as the home page's live strip),
 * two per row, 20 per page. A card opens the live's detail.
 */
public class MyLiveListAty extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View empty;
    private SelfVideoAdapter adapter;
    /**
     * Rows in page order; the click handler indexes it by adapter position, so it must hold
     * exactly what setDatas last received.
     */
    private List<MyliveBean> liveList = new ArrayList<>();
    /**
     * 1-based page sent with each request: reset to 1 by pull-to-refresh, raised by load-more and
     * lowered again if that load fails.
     */
    private int page = 1;
    /**
     * Page size, sent as a String like page.
     */
    private int size = 20;
    /**
     * Which gesture made the current request: true for the first load and pull-to-refresh (replace
     * the rows), false for load-more (append).
     */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.my_live_list_aty);
        // setViews uses the views found here, and getLiveList must come last because its handlers
        // touch the adapter and refreshLayout.
        findViews();
        setViews();
        getLiveList();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("我的直播间");
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        empty = findViewById(R.id.empty);
    }

    private void setViews() {
        adapter = new SelfVideoAdapter(XHThis);
        // Same extra as the home page: the live id as a String under "liveId".
        adapter.setItemClickListener(position -> startActivity(new Intent(XHThis, LiveDetailAty.class)
                .putExtra("liveId", String.valueOf(liveList.get(position).getId()))));
        recyclerView.setLayoutManager(new GridLayoutManager(XHThis, 2));
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // A refresh always starts over from page 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getLiveList();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getLiveList();
        });
    }

    /**
     * Requests page `page` of `size` rows inside goAuthorization's onGo callback; the subscription
     * is passed to addSubscribe, and onGo's null return is not used here.
     */
    private void getLiveList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("MyLiveListAty")
                        .getLiveList(String.valueOf(page), String.valueOf(size))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MyliveBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<MyliveBean> obj) {
                                super.onNext(obj);
                                // A refresh clears before adding, so after pages 1 and 2 (40 rows)
                                // a refresh leaves only the new page 1's 20 rows.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                    liveList.clear();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                // A null or empty page adds nothing but still ends the spinner and
                                // updates the empty view.
                                if (!ListUtils.isEmpty(obj)) {
                                    liveList.addAll(obj);
                                }
                                // Visibility is decided from liveList before it is handed to the
                                // adapter.
                                refreshEmpty();
                                adapter.setDatas(liveList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On a failed refresh the old rows stay. On a failed load-more
                                // page steps back, so if page 3 fails it returns to 2 and the next
                                // load-more asks for 3 again.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    page--;
                                }
                                refreshEmpty();
                                // Only ApiException shows its message; other errors get just the
                                // base handling.
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Exactly one of the empty view and the grid is visible, chosen by whether liveList is empty.
     */
    private void refreshEmpty() {
        empty.setVisibility(ListUtils.isEmpty(liveList) ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(ListUtils.isEmpty(liveList) ? View.GONE : View.VISIBLE);
    }
}
