/*
 * Shows recommended test items in two stacked lists: a category list on top, and below it a paged,
 * pull-to-refresh list of commodities for the selected category and typed keyword. On creation the
 * categories are fetched once, and the first one is selected, which triggers the first commodity
 * request. A category tap, a pull-down refresh or the search button each set refresh mode and page
 * 1 before requesting, while load-more switches to append mode and advances the page. Each request
 * runs inside BaseHttpUtils.goAuthorization, and its subscription is registered with addSubscribe.
 * Results replace or extend dataList, which the data adapter shares by reference.
 */
package com.elrivia.be.act.genetest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.adapter.TestDataAdapter;
import com.elrivia.be.act.genetest.adapter.TestTypeAdapter;
import com.elrivia.be.act.genetest.bean.CommoditeBean;
import com.elrivia.be.act.genetest.bean.ReDationClassBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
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

public class TestSheetListAty extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance. It is cleared when that instance is destroyed.
     */
    public static TestSheetListAty mInstance = null;
    /**
     * Category list, backed by typeAdapter and typeList.
     */
    private RecyclerView recyclerview;
    /**
     * Commodity list, backed by dataAdapter and dataList; it is hidden whenever dataList is empty.
     */
    RecyclerView listview;
    TestTypeAdapter typeAdapter;
    TestDataAdapter dataAdapter;
    TextView tv_search;
    private View empty;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page of the next commodity request. Load-more adds one, refresh and search set it
     * back to 1, and a failed load-more rolls it back.
     */
    private int page = 1;
    /**
     * Sent as pageSize on every commodity request; nothing in this class changes it.
     */
    private int size = 20;
    /**
     * True when the next response should replace dataList, false when it should be appended. It
     * also decides whether the refresh or the load-more animation is finished.
     */
    private boolean isRefresh = true;
    /**
     * The keyword of the list shown; load-more pages reuse it.
     */
    private String searchKeyword = "";
    private EditText et_search;
    /**
     * The same list instance is handed to dataAdapter, so clearing or appending here changes what
     * the adapter shows once setDatas notifies it.
     */
    private List<CommoditeBean> dataList = new ArrayList<>();
    private List<ReDationClassBean> typeList = new ArrayList<>();
    /**
     * Id of the selected category as text. It is empty until categories load, and while empty,
     * requests go out without a classId.
     */
    private String classId = "";
    /**
     * Taken from the launching intent and forwarded unchanged to the detail screen; it is null if
     * the extra was not supplied.
     */
    private String mid ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_recommendtest);
        mInstance = this;
        mid = getIntent().getStringExtra("mid");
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
        tv_search = findViewById(R.id.tv_search);
        ImageView iv_back = findViewById(R.id.left_iv);
        iv_back.setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        // The back arrow simply closes this screen.
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("推荐检查");

        et_search = findViewById(R.id.et_search);
        // Clearing the text does not reload; the list changes only on the next search, refresh or
        // category tap.
        findViewById(R.id.clear).setOnClickListener(v -> et_search.setText(""));
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(manager);
        typeAdapter = new TestTypeAdapter(XHThis);
        typeAdapter.setItemClickListener(new TestTypeAdapter.ItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Every category is deselected first so only the tapped one ends up marked.
                for (ReDationClassBean mType : typeList) {
                    mType.setSelect(false);
                }
                typeList.get(position).setSelect(true);
                // Handing the same list back makes the adapter redraw, so the highlight moves.
                typeAdapter.setDatas(typeList);
                classId = String.valueOf(typeList.get(position).getId());
                // Page and mode must be reset before the request, because the request copies
                // these fields.
                isRefresh = true;
                page = 1;
                getRecommendationCommodities();
            }
        });
        recyclerview.setAdapter(typeAdapter);
        listview = (RecyclerView) findViewById(R.id.listview);
        empty = findViewById(R.id.empty);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(RecyclerView.VERTICAL);
        listview.setLayoutManager(manager1);
        dataAdapter = new TestDataAdapter(XHThis);
        dataAdapter.setItemClickListener(
                (position)-> startActivity(new Intent(XHThis, TestSheetDetailAty.class).putExtra("mid",mid).putExtra("testsheet", dataList.get(position)))
        );
        listview.setAdapter(dataAdapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        // A pull-down refresh restarts from page 1 and replaces the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                page = 1;
                getRecommendationCommodities();
            }
        });
        // Load-more asks for the following page and appends it; for example, after pages 1 and 2
        // are shown it requests page 3.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                page += 1;
                getRecommendationCommodities();
            }
        });
        tv_search.setOnClickListener(this);
        // Categories are loaded once here; commodities are loaded only after the categories
        // arrive.
        getRecommendationClass();

    }

    @Override
    public void onClick(View view) {
        // The search button reloads from page 1 so that the current edit text becomes the keyword.
        if (view.getId() == R.id.tv_search) {
            isRefresh = true;
            page = 1;
            getRecommendationCommodities();
        }
    }

    private void getRecommendationClass() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The category request sends no parameters.
                HashMap<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getRecommendationClass(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ReDationClassBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<ReDationClassBean> classes) {
                                super.onNext(classes);
                                // Categories are appended to typeList. With an empty or null
                                // response nothing is selected and no commodity request is made,
                                // though the adapter is still given the list.
                                if (!ListUtils.isEmpty(classes)) {
                                    typeList.addAll(classes);
                                    // The first category is selected by default, and its id
                                    // becomes classId before the first commodity load.
                                    classId = String.valueOf(typeList.get(0).getId());
                                    typeList.get(0).setSelect(true);
                                    getRecommendationCommodities();
                                }
                                typeAdapter.setDatas(typeList);

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only ApiException errors show their message here.
                                if (e instanceof ApiException) {
                                    String ErrorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, ErrorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void getRecommendationCommodities() {
        // The keyword is read on a search or refresh; load-more keeps the keyword of the list
        // already shown. The refresh flag and page are copied here too; size and classId are read
        // from the fields when onGo runs.
        if (isRefresh) {
            searchKeyword = et_search.getText().toString();
        }
        // For example, the user searches for "a", then edits the box to "b" and scrolls; load-more
        // still sends "a" until the next search or refresh.
        String keyword = searchKeyword;
        boolean refresh = isRefresh;
        int requestPage = page;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageIndex", requestPage);
                params.put("pageSize", size);
                params.put("key", keyword);
                // An empty classId, as on a search made before categories have loaded, leaves the
                // key out, so the request is not filtered by category.
                if (!StringUtil.isEmpty(classId)) {
                    params.put("classId", classId);
                }
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getRecommendationCommodities(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<CommoditeBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<CommoditeBean> commodities) {
                                super.onNext(commodities);
                                // refresh is the flag as it was when the request was sent.
                                if (refresh) {
                                    // A refresh response empties dataList first, so page 1
                                    // replaces the old rows rather than being added after them.
                                    dataList.clear();
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                // A null or empty page adds nothing; on a refresh that leaves the
                                // list empty.
                                if (!ListUtils.isEmpty(commodities)) {
                                    dataList.addAll(commodities);
                                }
                                dataAdapter.setDatas(dataList);
                                // The empty view and the list are toggled together so that exactly
                                // one of them is visible.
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
                                    // Undoes the page advance of a failed load-more so the next
                                    // load-more retries it: if page 3 fails, page goes back to 2
                                    // and the next attempt asks for 3 again. If a refresh reset
                                    // page in the meantime, page no longer equals requestPage and
                                    // is left alone.
                                    if (page == requestPage) {
                                        page -= 1;
                                    }
                                }
                                if (e instanceof ApiException) {
                                    String ErrorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, ErrorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
