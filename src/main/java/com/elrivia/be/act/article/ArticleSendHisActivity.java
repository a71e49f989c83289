/*
 * Loads the doctor's article send records page by page into a RecyclerView. The first load and
 * pull-to-refresh request page 1 and replace hisList, while load-more requests the next page and
 * appends to it. hisList is the only source of rows: after each response, the whole list is handed
 * to the adapter through setNewData, and tapping a row flips its expend flag and rebinds only that
 * row. When a request fails, the pending animation is closed, the page is rolled back on
 * load-more, and an ApiException's message is shown as a toast.
 */
package com.elrivia.be.act.article;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.article.adapter.ArticleSendHisAdapter;
import com.elrivia.be.act.article.mode.NewsSendRecordBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送记录: the articles the doctor has sent and to whom, 20 per page.
 */
public class ArticleSendHisActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View empty;
    private ArticleSendHisAdapter adapter;
    /**
     * Owned by this screen. The adapter receives it through setNewData and the toggle listener
     * indexes into it, so adapter positions must match positions in hisList.
     */
    private List<NewsSendRecordBean> hisList = new ArrayList<>();
    /**
     * The page number starts at 1. page and size are sent as the pageindex and pagesize params.
     */
    private int page = 1;
    private int size = 20;
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.article_send_his_activity);
        findViews();
        setViews();
        getSendRecords();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("发送记录");
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        empty = findViewById(R.id.empty);
    }

    private void setViews() {
        adapter = new ArticleSendHisAdapter(XHThis);
        // The adapter leaves the toggle to its owner: flip the flag and rebind the row.
        adapter.setLister(position -> {
            // Ignores a position that no longer exists in hisList, for example after a refresh has
            // shortened the list.
            if (position < 0 || position >= hisList.size()) {
                return;
            }
            hisList.get(position).setExpend(!hisList.get(position).isExpend());
            // notifyItemChanged rebinds only this row instead of reloading the whole list.
            adapter.notifyItemChanged(position);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getSendRecords();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            // Advanced before the request; onError puts it back if the request fails.
            page++;
            getSendRecords();
        });
    }

    private void getSendRecords() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageindex", page);
                params.put("pagesize", size);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getNewsSendingRecords(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<NewsSendRecordBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<NewsSendRecordBean> obj) {
                                super.onNext(obj);
                                // hisList is cleared only when a refresh succeeds, so a failed
                                // refresh keeps the rows shown earlier.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                    hisList.clear();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(obj)) {
                                    hisList.addAll(obj);
                                }
                                // The empty state is set first, then the same hisList instance is
                                // passed again; a load-more that returns nothing still re-sets the
                                // unchanged list.
                                refreshEmpty();
                                adapter.setNewData(hisList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    // For example, a failed request for page 3 sets page back to
                                    // 2, so the next load-more asks for 3 again.
                                    page--;
                                }
                                refreshEmpty();
                                // Only an ApiException has a message to toast; other errors show
                                // nothing here.
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void refreshEmpty() {
        // An empty hisList shows the empty view and hides the RecyclerView; otherwise the reverse.
        empty.setVisibility(ListUtils.isEmpty(hisList) ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(ListUtils.isEmpty(hisList) ? View.GONE : View.VISIBLE);
    }
}
