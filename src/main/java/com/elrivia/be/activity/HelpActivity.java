/*
 * Shows a paged list of help entries fetched from the server in a pull-to-refresh list, and opens
 * a tapped entry as an HTML page in a web activity. onCreate wires the refresh header and footer
 * and the adapter, then loads page 1. A pull-down calls onMyRefresh and a pull-up calls
 * onMyLoadMore; both set the shared page and isReresh fields before calling getData. getData's
 * subscriber reads isReresh to decide whether results replace or extend data, and which refresh
 * animation to finish. page must be set before getData runs, because the request parameters read
 * it at call time.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.HelpAdapter;
import com.elrivia.be.di.http.model.HelpBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends BaseActivity {

    private RecyclerView dataLv;
    private View rl_empty_tip;
    private SmartRefreshLayout refreshLayout;

    private HelpAdapter adapter;

    /**
     * 1-based page index sent as pageindex. onMyLoadMore increments it before requesting, and a
     * failed load-more rolls it back, so if page 2 fails the next pull-up asks for page 2 again.
     */
    private int page=1;
    private int size=15;
    /**
     * True when the pending request is a pull-down refresh, whose results replace the list; false
     * for a load-more, whose results are appended. It starts true so the initial load in onCreate
     * clears data rather than appending to it.
     */
    private boolean isReresh=true;

    /**
     * Entries accumulated across all loaded pages. Each successful load passes this list to the
     * adapter, and item clicks look up the tapped row here by position.
     */
    List<HelpBean> data=new ArrayList<HelpBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TextView) findViewById(R.id.title_tv)).setText("使用教程");
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        dataLv = findViewById(R.id.data_xlv);
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                onMyRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                onMyLoadMore();
            }
        });

        adapter=new HelpAdapter(XHThis);
        dataLv.setAdapter(adapter);
        dataLv.setLayoutManager(new LinearLayoutManager(XHThis));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // position indexes into data, the same list passed to adapter.setNewData, so
                    // rows and entries line up. The surrounding catch only logs any failure, such
                    // as an out-of-range position.
                    HelpBean bean=data.get(position);
                    Intent webIntent = new Intent(XHThis, XiHaoWebActivity.class);
                    webIntent.putExtra("title",  "教程详情");
                    // The detail page is built as an inline HTML document and passed under the url
                    // extra. Its small stylesheet centers the heading and stretches images to full
                    // width.
                    StringBuilder webUrl = new StringBuilder();
                    webUrl.append("<html><head><style type=\"text/css\">");
                    webUrl.append("h3 {text-align: center;}");
                    webUrl.append("p {margin-left: 10px;margin-right:10px}");
                    webUrl.append("img {text-align:center;vertical-align:middle;width: 100%;display: table-cell;margin: 0 auto;}");
                    webUrl.append("</style></head><body>");
                    // The h3 heading is added only when the title is non-empty. The content is
                    // appended as-is, so any markup it contains is rendered.
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        webUrl.append("<h3>").append(bean.getTitle()).append("</h3>");
                    }
                    webUrl.append(bean.getContent());
                    webUrl.append("</body></html>");
                    webIntent.putExtra("url", webUrl.toString());
                    startActivity(webIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Resets page before the first request; isReresh is already true from its initializer.
        page=1;
        getData();
    }

    private void getData() {
        // The request is built inside onGo, so goAuthorization controls when it runs. The result
        // arrives through the subscriber, which is why onGo returns null.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageindex",page);
                params.put("pagesize",size);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getUseHelpList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<HelpBean>>(XHThis,true,"加载中") {
                            @Override
                            public void onNext(List<HelpBean> dataRs) {
                                super.onNext(dataRs);
                                // On refresh, old entries are cleared before the new page is
                                // added; on load-more, the new page is appended after the existing
                                // ones. An empty or null page leaves data unchanged, so an empty
                                // load-more only stops the footer animation.
                                if (isReresh) {
                                    data.clear();
                                    refreshLayout.finishRefresh();
                                }else{
                                    refreshLayout.finishLoadMore();
                                }
                                if(!ListUtils.isEmpty(dataRs)){
                                    data.addAll(dataRs);
                                }
                                // The empty-state view depends on the whole accumulated list, not
                                // just this page, so it shows only when nothing at all is loaded.
                                rl_empty_tip.setVisibility(ListUtils.isEmpty(data)?View.VISIBLE:View.GONE);
                                adapter.setNewData(data);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A failed refresh keeps whatever entries were already shown. A
                                // failed load-more decrements page so the same page is requested
                                // on the next pull-up.
                                if (isReresh) {
                                    adapter.setEnableLoadMore(true);
                                    refreshLayout.finishRefresh();
                                }else{
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        }));
                return null;
            }
        },XHThis);
    }

    /**
     * Restarts from page 1 and turns off the adapter's own load-more while the refresh runs. The
     * old entries are cleared only once the response arrives.
     */
    public void onMyRefresh() {
        isReresh=true;
        page=1;
        adapter.setEnableLoadMore(false);
        getData();
    }

    /**
     * Advances page before the request so getData sends the next index; onError undoes the
     * increment if the request fails.
     */
    public void onMyLoadMore() {
        isReresh=false;
        page++;
        getData();
    }

}
