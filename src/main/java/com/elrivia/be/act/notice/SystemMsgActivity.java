/*
 * Lists system notification items for the itemId passed in the launching Intent, loading twenty
 * per page with pull-to-refresh and load-more, and routes each tapped item by its type. onCreate
 * reads itemId before the first getSysMsgItems call, because every request sends it together with
 * page and size. A successful refresh replaces msgList, a successful load-more appends to it, and
 * the isRefresh flag set by each gesture tells the callbacks which indicator to close. A failed
 * load-more steps page back, so the same page is requested on the next try.
 */
package com.elrivia.be.act.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.ExpiredDrugPatientListAty;
import com.elrivia.be.act.adnotice.SysNoticeWebDetailAty;
import com.elrivia.be.act.adnotice.model.SysmsgBean;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.notice.adapter.SystemMsgAdapter;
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

public class SystemMsgActivity extends BaseActivity {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View empty;

    SystemMsgAdapter systemMsgAdapter;

    /**
     * Page number starting at 1; the load-more listener raises it before each request, and a
     * failed load-more lowers it again.
     */
    int page = 1;
    int size = 20;

    boolean isRefresh = true;
    /**
     * Accumulates the items from every page since the last successful refresh; tap positions index
     * into it.
     */
    List<SysmsgBean> msgList = new ArrayList<>();

    /**
     * Read once from the "itemId" Intent extra; getStringExtra gives null when the extra is
     * absent, and that value is passed on unchanged.
     */
    private String itemId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        // Must be read before the getSysMsgItems call below, which sends it with every request.
        itemId = getIntent().getStringExtra("itemId");
        findView();
        setView();
        isRefresh = true;
        page = 1;
        // Unlike a resume-driven reload, the list is fetched only once here, and after that only
        // through the gestures.
        getSysMsgItems();
    }

    private void findView() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("系统通知");
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty = findViewById(R.id.empty);
    }

    private void setView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // A refresh resets to page 1 but keeps the current items until the response arrives and
        // clears them.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getSysMsgItems();
        });
        // Load-more increments page first, so the request asks for the following page, for example
        // 2 after the initial load.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page = page + 1;
            getSysMsgItems();
        });
        systemMsgAdapter = new SystemMsgAdapter(XHThis);
        // Type 7 opens tab position 1 of FollowPlanListActivity, type 2 passes the item's business
        // ids to ExpiredDrugPatientListAty, and any other type opens the web detail with pkid
        // turned into a string.
        systemMsgAdapter.setItemClickListener(pos -> {
            if (msgList.get(pos).getType() == 7) {
                startActivity(new Intent(XHThis, FollowPlanListActivity.class).putExtra("curTabPos", 1));
            } else if (msgList.get(pos).getType() == 2) {//临期过期处方提醒
                startActivity(new Intent(XHThis, ExpiredDrugPatientListAty.class)
                        .putExtra("itemId", msgList.get(pos).getBusinessIds()));
            } else {
                startActivity(new Intent(XHThis, SysNoticeWebDetailAty.class)
                        .putExtra("itemId", msgList.get(pos).getPkid() + ""));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(systemMsgAdapter);
    }

    public void getSysMsgItems() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // Each request carries itemId, page and size, for example itemId, "2" and "20"
                    // on the first load-more.
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).SysMsgItems(itemId, page + "", size + "")
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<SysmsgBean>>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(List<SysmsgBean> sysmsgBeans) {
                                    super.onNext(sysmsgBeans);
                                    // A refresh clears the earlier pages and a load-more keeps
                                    // them, so three full pages leave 60 items.
                                    if (isRefresh) {
                                        msgList.clear();
                                        refreshLayout.finishRefresh();
                                    } else {
                                        refreshLayout.finishLoadMore();
                                    }
                                    // An empty or null page adds nothing, but a refresh has
                                    // already cleared the list, which then shows the placeholder.
                                    if (!ListUtils.isEmpty(sysmsgBeans)) {
                                        msgList.addAll(sysmsgBeans);
                                    }
                                    // The adapter is given the whole accumulated list after each
                                    // page.
                                    systemMsgAdapter.setNewData(msgList);
                                    empty.setVisibility(ListUtils.isEmpty(msgList) ? View.VISIBLE : View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(msgList) ? View.GONE : View.VISIBLE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                    } else {
                                        // Undoing the increment keeps page pointing at the last
                                        // page that loaded, so a failure on page 4 leaves page at
                                        // 3 and the next load-more retries 4.
                                        page = page - 1;
                                        refreshLayout.finishLoadMore();
                                    }
                                    // msgList is unchanged on failure, so the previous items stay
                                    // visible.
                                    empty.setVisibility(ListUtils.isEmpty(msgList) ? View.VISIBLE : View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(msgList) ? View.GONE : View.VISIBLE);
                                }
                            })
                    );
                } catch (Exception e) {
                    // Exceptions thrown while building the request are only printed, and the
                    // indicator is left as it was.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);


    }
}
