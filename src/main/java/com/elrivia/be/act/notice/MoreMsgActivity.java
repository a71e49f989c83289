/*
 * Shows the system message list, fetched in a single request, with pull-to-refresh and load-more
 * gestures from a SmartRefreshLayout. onResume and both gesture listeners all lead into
 * getSysNotices. Each of them sets isRefresh first, so the response callbacks know whether to
 * close the header or the footer. A successful response replaces the contents of sysList, which is
 * then handed to the adapter. The empty placeholder and the list swap visibility depending on
 * whether sysList has any items.
 */
package com.elrivia.be.act.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.SysmessageBean;
import com.elrivia.be.act.notice.adapter.MoreMsgAdapter;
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

public class MoreMsgActivity extends BaseActivity {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View empty;

    MoreMsgAdapter moreMsgAdapter;

    int page = 1;
    int size = 20;

    /**
     * True when the pending request came from onResume or pull-to-refresh, and false after
     * load-more; onNext and onError both read it to choose between finishRefresh and
     * finishLoadMore.
     */
    boolean isRefresh = true;

    /**
     * Backing list for the adapter; each success clears it and refills it in place, so the adapter
     * is handed the same list instance every time.
     */
    List<SysmessageBean> sysList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_msg);
        // findView must run before setView, because setView installs the header, the footer and
        // the listeners on refreshLayout and the adapter on recyclerView, and findView assigns
        // those views.
        findView();
        setView();
    }

    private void findView() {
        // The back icon is made visible and closes the screen when tapped.
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("系统消息");
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty = findViewById(R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRefresh = true;
        page = 1;
        getSysNotices();
    }

    private void setView() {
        // The header shows pull-to-refresh progress and the footer shows load-more progress; the
        // callbacks close one or the other.
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Pull-to-refresh goes back to the first page and sets isRefresh, so the header is
        // finished.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getSysNotices();
        });
        // Load-more clears isRefresh, so the footer, not the header, is finished.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page = page + 1;
            getSysNotices();
        });
        moreMsgAdapter = new MoreMsgAdapter(XHThis);

        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(moreMsgAdapter);
    }

    public void getSysNotices() {
        // The request is built inside onGo of the callback handed to goAuthorization together with
        // this activity, and onGo returns null in every case.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // The subscription goes through addSubscribe; the chain applies the scheduler
                    // helper and then handleResult, and the result type reaching onNext is a list
                    // of SysmessageBean.
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).SysMsgIndex()
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<SysmessageBean>>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(List<SysmessageBean> believerBean) {
                                    super.onNext(believerBean);
                                    // A null list returns before anything else, leaving sysList,
                                    // both views and the refresh indicator as they were.
                                    if (believerBean == null) return;
                                    // The flag set by the last gesture decides which indicator
                                    // to close. SysMsgIndex has no pages and always returns the
                                    // whole list, so it replaces the old items either way.
                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                    } else {
                                        refreshLayout.finishLoadMore();
                                    }
                                    sysList.clear();
                                    // An empty response leaves sysList empty, which shows the
                                    // placeholder and hides the list.
                                    if (!ListUtils.isEmpty(believerBean)) {
                                        sysList.addAll(believerBean);
                                    }
                                    // Visibility follows the list just loaded.
                                    empty.setVisibility(ListUtils.isEmpty(sysList) ? View.VISIBLE : View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(sysList) ? View.GONE : View.VISIBLE);
                                    // The adapter receives sysList only after the visibility
                                    // update.
                                    moreMsgAdapter.setNewData(sysList);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Failure closes the same indicator that success would close,
                                    // chosen by the flag from the last gesture.
                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                    } else {
                                        refreshLayout.finishLoadMore();
                                    }
                                    // sysList is not touched on failure, so the items from the
                                    // last success stay, and the placeholder shows only if nothing
                                    // had loaded before.
                                    empty.setVisibility(ListUtils.isEmpty(sysList) ? View.VISIBLE : View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(sysList) ? View.GONE : View.VISIBLE);
                                }
                            })
                    );
                } catch (Exception e) {
                    // Exceptions thrown while building or subscribing are only printed, and no
                    // indicator or view is updated on this path.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);


    }
}
