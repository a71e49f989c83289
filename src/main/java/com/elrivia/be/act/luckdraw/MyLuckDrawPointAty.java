/*
 * Shows the user's point total and a paged list of point records, with pull-to-refresh and
 * load-more both calling getLotteryPoints. Each request sends the current pageIndex. On success a
 * refresh clears hisList before adding the page, while a load-more appends it. Each success with
 * data also updates the total and shows the empty tip or hides it, depending on whether the list
 * is empty. The listeners and the callbacks share isRefresh and pageIndex, and a failed load-more
 * steps pageIndex back so that page is requested again.
 */
package com.elrivia.be.act.luckdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.luckdraw.adapter.LuckDrawPointHisAdapter;
import com.elrivia.be.act.luckdraw.model.LuckDrawPointHisBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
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

public class MyLuckDrawPointAty extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the live screen. onDestroy clears it only if it still refers to this
     * instance, so a newer instance keeps its reference.
     */
    public static MyLuckDrawPointAty mInstance = null;

    private ListView listview;
    LuckDrawPointHisAdapter luckDrawPointHisAdapter;

    private TextView point;

    private RelativeLayout rl_empty_tip;

    private SmartRefreshLayout refreshLayout;

    // 是否刷新，加载更多 默认刷新
    private boolean isRefresh = true;

    /**
     * Point-record page number, starting at 1. Refresh resets it, load-more increments it, and the
     * error callback undoes a failed increment. Each request asks for pageSize, 10, records.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * Created with the field so findViews can hand it to the adapter before any data arrives. The
     * callbacks then clear or fill it in place.
     */
    private List<LuckDrawPointHisBean.PointListBean> hisList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_myluckdrawpoint);
        mInstance = this;

        findViews();
        getLotteryPoints();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(view -> {
            this.finish();
        });
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("积分明细");

        listview = (ListView) findViewById(R.id.listview);

        luckDrawPointHisAdapter = new LuckDrawPointHisAdapter(XHThis, hisList);

        listview.setAdapter(luckDrawPointHisAdapter);

        point = (TextView) findViewById(R.id.point);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Pull-to-refresh goes back to page 1 in replace mode.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                pageIndex = 1;
                getLotteryPoints();
            }
        });

        // Load-more asks for the next page in append mode. This request also returns the total, so
        // the displayed total is updated on every page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                pageIndex++;
                getLotteryPoints();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from dismissing the application-level dialog is caught and ignored here
        // and in onResume, so the lifecycle call still completes.
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * 积分记录
     */
    private void getLotteryPoints() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pageIndex", String.valueOf(pageIndex));
                map.put("pageSize", String.valueOf(pageSize));
                // All three parameters are sent as strings, and activityId is always the string
                // "0".
                map.put("activityId", String.valueOf(0));


                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getLotteryPoints(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<LuckDrawPointHisBean>(XHThis, false, "") {
                            @Override
                            public void onNext(LuckDrawPointHisBean data) {
                                super.onNext(data);
                                // The indicator is finished, with a 2000 ms delay, before the
                                // payload is checked, so a null payload still ends the refresh or
                                // load-more gesture.
                                if (isRefresh) {
                                    hisList.clear();

                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                if (null != data) {
                                    // String.valueOf turns the total into text before it is set on
                                    // the view.
                                    point.setText(String.valueOf(data.getJfTotal()));
                                    if (!ListUtils.isEmpty(data.getPointList())) {
                                        hisList.addAll(data.getPointList());
                                    }
                                    luckDrawPointHisAdapter.notifyDataSetChanged();
                                    // The tip depends on the whole accumulated list, not just this
                                    // page. An empty later page on load-more keeps the tip hidden
                                    // while earlier records remain.
                                    if (ListUtils.isEmpty(hisList)) {
                                        rl_empty_tip.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_empty_tip.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A null response shows the empty tip and leaves the total
                                    // untouched.
                                    luckDrawPointHisAdapter.notifyDataSetChanged();
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    // Roll back the load-more increment so the same page is asked
                                    // for again. For example, pulling from page 2 requests 3, and
                                    // a failure here returns pageIndex to 2 with hisList
                                    // unchanged.
                                    pageIndex--;
                                    refreshLayout.finishLoadMore(2000);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
