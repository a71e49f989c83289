/*
 * Shows platform notices twenty at a time and opens either a follow-up plan tab or a web detail
 * page when an item is tapped. onCreate loads page 1 once; pull-to-refresh resets to page 1, and
 * load-more advances page before calling getSysNotices, which sends page and size as strings. On
 * success a refresh replaces msgList and a load-more appends to it, and the shared isRefresh flag
 * tells both callbacks which indicator to close. A failed load-more rolls page back, so the next
 * attempt asks for the same page again.
 */
package com.elrivia.be.act.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.SysNoticeWebDetailAty;
import com.elrivia.be.act.adnotice.model.SysNoticeBean;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.notice.adapter.PlateMsgAdapter;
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

public class PlateMsgActivity extends BaseActivity {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View empty;

    PlateMsgAdapter plateMsgAdapter;

    /**
     * Page number starting at 1 and sent with each request; only load-more advances it, and only a
     * failed load-more moves it back.
     */
    int page = 1;
    /**
     * Page size sent with every request.
     */
    int size = 20;

    /**
     * Set by each gesture before its request; the callbacks read it to decide between clearing and
     * appending, and between closing the header and closing the footer.
     */
    boolean isRefresh = true;

    /**
     * Holds every page loaded since the last successful refresh; click positions index into it, so
     * it must hold the same items the adapter shows.
     */
    List<SysNoticeBean> msgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_msg);
        findView();
        setView();
        // The first load is issued once here rather than in onResume, so coming back from a detail
        // screen does not reload the list.
        isRefresh = true;
        page = 1;
        getSysNotices();
    }

    private void findView() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("平台公告");
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty = findViewById(R.id.empty);
    }

    private void setView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Pull-to-refresh starts over at page 1; msgList is cleared only when that response
        // arrives, so the old items stay visible while it loads and after a failure.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getSysNotices();
        });
        // Load-more asks for the next page, for example page 2 after the first load.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page = page + 1;
            getSysNotices();
        });
        plateMsgAdapter = new PlateMsgAdapter(XHThis);
        plateMsgAdapter.setItemClickListener(new PlateMsgAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos) {
                // Notices of type 7 open FollowPlanListActivity on tab position 1; any other type
                // opens the web detail, passing pkid as a string, so a pkid of 42 becomes "42".
                if (msgList.get(pos).getType() == 7) {
                    startActivity(new Intent(XHThis, FollowPlanListActivity.class).putExtra("curTabPos", 1));
                }else {
                    startActivity(new Intent(XHThis, SysNoticeWebDetailAty.class)
                            .putExtra("itemId", msgList.get(pos).getPkid() + ""));
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(plateMsgAdapter);
    }

    public void getSysNotices() {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // page and size go out as strings, for example "3" and "20" for the third
                    // load.
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).SysNoticeRecords(page + "", size + "")
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<SysNoticeBean>>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(List<SysNoticeBean> sysNoticeBeans) {
                                    super.onNext(sysNoticeBeans);
                                    // A refresh discards earlier pages before the result is added,
                                    // while a load-more appends; after two pages of 20 items each,
                                    // a load-more returning 5 leaves 45 items.
                                    if (isRefresh) {
                                        msgList.clear();
                                        refreshLayout.finishRefresh();
                                    } else {
                                        refreshLayout.finishLoadMore();
                                    }
                                    if (!ListUtils.isEmpty(sysNoticeBeans)) {
                                        msgList.addAll(sysNoticeBeans);
                                    }
                                    // The adapter is given the whole accumulated list, not just
                                    // the page that arrived.
                                    plateMsgAdapter.setNewData(msgList);
                                    empty.setVisibility(ListUtils.isEmpty(msgList) ? View.VISIBLE : View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(msgList) ? View.GONE : View.VISIBLE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                    } else {
                                        // Stepping page back means the next load-more requests the
                                        // same page: a failure while fetching page 3 leaves page
                                        // at 2, and the retry asks for 3 again.
                                        page = page - 1;
                                        refreshLayout.finishLoadMore();
                                    }
                                    // msgList is unchanged on failure, so earlier pages stay on
                                    // screen and the placeholder appears only when nothing has
                                    // loaded.
                                    empty.setVisibility(ListUtils.isEmpty(msgList) ? View.VISIBLE : View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(msgList) ? View.GONE : View.VISIBLE);
                                }
                            })
                    );
                } catch (Exception e) {
                    // Exceptions thrown while building the request are only printed, and no
                    // indicator is closed on this path.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
}
