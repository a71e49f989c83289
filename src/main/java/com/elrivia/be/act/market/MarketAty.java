/*
 * Shows a searchable, paged list of marketing packages in a pull-to-refresh list and opens a
 * detail screen for the tapped package. The first load from setViews, a refresh and a search click
 * each reset page to 1 and set isReresh; a load-more increments page instead. Each then calls
 * getMarketList, which requests that page and size with the trimmed search text. The response
 * handler reads these shared fields to decide whether to replace or append rows, toggle load-more
 * and show the empty tip. A static mInstance points at the live activity while it exists.
 */
package com.elrivia.be.act.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.R;
import com.elrivia.be.act.market.adapter.MarketAdapter;
import com.elrivia.be.act.market.bean.MarketingBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketAty extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so
     * destroying an older copy does not wipe a newer one's reference.
     */
    public static MarketAty mInstance;
    private XListView dataLv;
    MarketAdapter adapter;
    private EditText input;
    private TextView tvsearch;
    /**
     * size is both the request size and the full-page test. A refresh that returns exactly 20
     * items enables load-more; 19 or fewer disables it.
     */
    private int page = 1, size = 20;
    /**
     * True for the first load, refresh and search, false for load-more. The subscriber reads it
     * when the response arrives, not when the request is sent.
     */
    private boolean isReresh = true;
    private TextView tv_empty_tip;
    private RelativeLayout rl_empty_tip,rl_empty_none;


    List<MarketingBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_market);
        mInstance = MarketAty.this;
        findViews();
        setViews();
    }


    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());

        ((TextView) findViewById(R.id.title_tv)).setText("营销套餐");

        dataLv = (XListView) findViewById(R.id.data_xlv);
        input = (EditText) findViewById(R.id.input);
        tvsearch = (TextView) findViewById(R.id.tvsearch);

        rl_empty_tip= (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none= (RelativeLayout) findViewById(R.id.rl_empty_none);

        tv_empty_tip = (TextView) this.findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText(("暂无内容哦～"));

    }

    private void setViews() {
        findViewById(R.id.clear).setOnClickListener(view -> input.setText(""));

        tvsearch.setOnClickListener(this::onClick);
        adapter = new MarketAdapter(XHThis, data);
        dataLv.setAdapter(adapter);
        // Load-more starts off and is enabled only after a refresh comes back with a full page.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isReresh = true;
                page = 1;
                getMarketList();
            }

            @Override
            public void onLoadMore() {
                isReresh = false;
                page++;
                getMarketList();
            }
        });
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click index here is one ahead of the data index, so i - 1 picks the bean.
                // Its name and id travel as the extras that MarketDetailAty reads in onCreate.
                startActivity(new Intent(XHThis, MarketDetailAty.class).putExtra("name", data.get(i - 1).getName()).putExtra("id", data.get(i - 1).getId()));
            }
        });
        getMarketList();
    }

    public void getMarketList() {
        // The search text is read once per request, so a load-more uses whatever the box holds at
        // that moment, not the text of the earlier search.
        String str = input.getText().toString().trim();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("MarketAty")
                            .MarketingActivity(String.valueOf(page), String.valueOf(size), str)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<MarketingBean>>(
                                    MarketAty.this.XHThis, true, "加载中") {

                                @Override
                                public void onNext(List<MarketingBean> data) {
                                    super.onNext(data);
                                    if (isReresh) {
                                        // On refresh, a null or short page turns load-more off,
                                        // and pull-to-refresh stays enabled either way.
                                        if (data != null && data.size() == size) {
                                            dataLv.setPullLoadEnable(true);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                        dataLv.setPullRefreshEnable(true);
                                    } else {
                                        // On load-more, only an empty page turns load-more off. A
                                        // short but non-empty page leaves it on, so the next pull
                                        // asks for one more page.
                                        if (ListUtils.isEmpty(data)) {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                    }
                                    onLoad();
                                    if (data != null) {
                                        if (isReresh) {
                                            // Refresh and search replace the rows, while load-more
                                            // appends. For example, a refresh that gets 20
                                            // followed by a load-more that gets 5 leaves 25 rows.
                                            MarketAty.this.data.clear();
                                            if (ListUtils.isEmpty(data)) {
                                                rl_empty_tip.setVisibility(View.VISIBLE);
                                            } else {
                                                MarketAty.this.data.addAll(data);
                                                rl_empty_tip.setVisibility(View.GONE);

                                            }
                                        } else if (!ListUtils.isEmpty(data)) {
                                            MarketAty.this.data.addAll(data);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A null body shows the empty tip without touching the
                                        // current rows or notifying the adapter.
                                        rl_empty_tip.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // Every error stops the indicators. Only a NullPointerException
                                    // also shows the empty tip or turns load-more off.
                                    if (!isReresh) {
                                        // Rolls back the page that onLoadMore advanced, so the
                                        // next load-more asks for the same page again.
                                        page--;
                                    }
                                    onLoad();
                                    if (t instanceof NullPointerException) {
                                        if (isReresh) {
                                            rl_empty_tip.setVisibility(View.VISIBLE);
                                        } else {
                                            dataLv.setPullLoadEnable(false);
                                        }
                                    }
                                }
                            }));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    /**
     * Runs after every response and every error, so neither the refresh nor the load-more
     * indicator keeps spinning. The refresh time is stamped in both cases.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvsearch:
                isReresh = true;
                page = 1;
                getMarketList();
                break;
        }
    }
}
