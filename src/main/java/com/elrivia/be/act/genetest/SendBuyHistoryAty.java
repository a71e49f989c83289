/*
 * Shows a paged list of recommendation records, filtered by one of four status tabs and a keyword
 * search, and opens a detail screen for a tapped record. Every reload path (first load, pull to
 * refresh, search and tab change) sets isRefresh and page and then calls getRecommendationRecords.
 * That method posts page, size, keyword and tab as a map and merges the result into dataList,
 * which is the same list the adapter renders. Load-more increases page and appends instead of
 * replacing. A generation counter ties each response to the refresh that asked for it, so a slow
 * answer for an old tab or keyword cannot overwrite newer results.
 */
package com.elrivia.be.act.genetest;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.adapter.SendBuyRecordAdapter;
import com.elrivia.be.act.genetest.bean.RecommendationRecordBean;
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

public class SendBuyHistoryAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen. It is set in onCreate and cleared in onDestroy only while
     * it still points to this instance, so destroying an older copy never wipes a newer one.
     */
    public static SendBuyHistoryAty mInstance;
    ListView listview;
    SendBuyRecordAdapter sendBuyRecordAdapter;
    private EditText et_search;
    private TextView tv_search;
    /**
     * Index of the selected status tab, 0 to 3, sent to the server as the type filter.
     */
    private int curTab = 0;
    private int size = 20;
    /**
     * Page index starting at 1. Every refresh resets it to 1 and load-more increments it.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Tells getRecommendationRecords whether the next response replaces dataList (true) or is
     * appended to it (false).
     */
    private boolean isRefresh = true;
    /**
     * Raised by each refresh request; a response from an older generation is dropped.
     */
    private int loadGeneration;
    private View empty;

    /**
     * The adapter holds this same list by reference, so it is changed in place and then
     * notifyDataSetChanged is called, rather than being replaced.
     */
    private List<RecommendationRecordBean> dataList = new ArrayList<>();
    private LinearLayout tab1, tab2, tab3, tab4;
    private TextView tab1_tv, tab2_tv, tab3_tv, tab4_tv;
    private View tab1_view, tab2_view, tab3_view, tab4_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_sendbuy_history);
        mInstance = this;
        findViews();
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    private void findViews() {
        listview = findViewById(R.id.listview);
        sendBuyRecordAdapter = new SendBuyRecordAdapter(XHThis, dataList);
        listview.setAdapter(sendBuyRecordAdapter);

        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        empty = findViewById(R.id.empty);
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        findViewById(R.id.clear).setOnClickListener(v -> {
            et_search.setText("");
        });

        ((TextView) findViewById(R.id.title_tv)).setText("推荐记录");


        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        tab1_tv = (TextView) findViewById(R.id.tab1_tv);
        tab2_tv = (TextView) findViewById(R.id.tab2_tv);
        tab3_tv = (TextView) findViewById(R.id.tab3_tv);
        tab4_tv = (TextView) findViewById(R.id.tab4_tv);

        tab1_tv.setText("全部");
        tab2_tv.setText("未下单");
        tab3_tv.setText("已下单");
        tab4_tv.setText("已完成");

        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);
        tab3_view = findViewById(R.id.tab3_view);
        tab4_view = findViewById(R.id.tab4_view);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        tv_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        // Pull to refresh restarts at page 1 and keeps the current tab and keyword.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getRecommendationRecords();
        });
        // page is incremented before the request. onError decrements it again if this load fails,
        // so the next load-more asks for the same page.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getRecommendationRecords();
        });

        // position indexes dataList directly, which matches the rows because the adapter renders
        // the same list.
        listview.setOnItemClickListener((parent, view, position, id) -> {
            startActivity(new Intent(XHThis, RecommendDetailAty.class)
                    .putExtra("pid", dataList.get(position).getRecommendationId()).putExtra("memberId", dataList.get(position).getMemberId())
            );
        });

        // The initial load uses tab 0, page 1 and the current search text.
        getRecommendationRecords();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Search reloads from page 1 with the new keyword and leaves the selected tab unchanged.
        if (id == R.id.tv_search) {
            isRefresh = true;
            page = 1;
            getRecommendationRecords();
        } else if (id == R.id.tab1) {
            // curTab must be set before selTab, because selTab starts the reload that reads it.
            curTab = 0;
            selTab(0);
        } else if (id == R.id.tab2) {
            curTab = 1;
            selTab(1);
        } else if (id == R.id.tab3) {
            curTab = 2;
            selTab(2);
        } else if (id == R.id.tab4) {
            curTab = 3;
            selTab(3);
        }
    }

    /**
     * Puts all four tabs into the unselected look: default text colour, hidden underline and
     * default typeface.
     */
    private void reSetTab() {
        int color = ContextCompat.getColor(XHThis, R.color.text_black);
        tab1_tv.setTextColor(color);
        tab2_tv.setTextColor(color);
        tab3_tv.setTextColor(color);
        tab4_tv.setTextColor(color);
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

    private void selTab(int tab) {
        int color = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        // The reset runs first, so only the tab chosen below keeps the highlight. An out-of-range
        // value leaves every tab unselected but still reloads.
        reSetTab();
        switch (tab) {
            case 0:
                tab1_tv.setTextColor(color);
                tab1_view.setVisibility(View.VISIBLE);
                break;
            case 1:
                tab2_tv.setTextColor(color);
                tab2_view.setVisibility(View.VISIBLE);
                break;
            case 2:
                tab3_tv.setTextColor(color);
                tab3_view.setVisibility(View.VISIBLE);
                break;
            case 3:
                tab4_tv.setTextColor(color);
                tab4_view.setVisibility(View.VISIBLE);
                break;
        }
        isRefresh = true;
        page = 1;
        getRecommendationRecords();
    }

    private void getRecommendationRecords() {
        String keyword = et_search.getText().toString();
        // isRefresh is copied into a final local so the callbacks keep this request's mode even if
        // another request changes the field before the response arrives.
        final boolean refresh = isRefresh;
        // A refresh claims a new generation and a load-more joins the current one. Example: a tab
        // tap makes generation 1 and a second tab tap makes it 2. When the first response arrives,
        // 1 != 2, so it is ignored and the two tabs' rows never mix.
        final int generation = refresh ? ++loadGeneration : loadGeneration;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // page, size and curTab are read here, when onGo runs. keyword was taken from the
                // search box when the method was called.
                Map<String, Object> map = new HashMap<>();
                map.put("pageIndex", page);
                map.put("pageSize", size);
                map.put("key", keyword);
                map.put("type", curTab);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getRecommendationRecords(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<RecommendationRecordBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<RecommendationRecordBean> memberTheDocters) {
                                super.onNext(memberTheDocters);
                                // Stale response, so its data is dropped. A stale load-more still
                                // closes the footer animation. A stale refresh leaves the header
                                // to the newer refresh, which will close it.
                                if (generation != loadGeneration) {
                                    if (!refresh) {
                                        refreshLayout.finishLoadMore();
                                    }
                                    return;
                                }
                                // On a refresh, old rows are cleared only now that new data has
                                // arrived, so the list stays visible while waiting.
                                if (refresh) {
                                    dataList.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                // An empty page adds nothing, but visibility below is still
                                // recalculated from the whole list.
                                if (!ListUtils.isEmpty(memberTheDocters)) {
                                    dataList.addAll(memberTheDocters);
                                }
                                sendBuyRecordAdapter.notifyDataSetChanged();
                                // Exactly one of the empty placeholder and the list is visible.
                                empty.setVisibility(ListUtils.isEmpty(dataList) ? View.VISIBLE : View.GONE);
                                listview.setVisibility(ListUtils.isEmpty(dataList) ? View.GONE : View.VISIBLE);

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (refresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    // The page is rolled back only for a current load-more.
                                    // Example: page went from 2 to 3 and the load failed, so page
                                    // returns to 2. A stale failure leaves page alone because a
                                    // newer refresh has already reset it to 1.
                                    if (generation == loadGeneration) {
                                        page--;
                                    }
                                }
                                // Only an ApiException has its message shown as a toast here. Any
                                // other handling is whatever CommonSubscriber.onError does.
                                if (e instanceof ApiException) {
                                    String msg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }
}
