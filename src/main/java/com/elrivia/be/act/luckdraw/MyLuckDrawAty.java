/*
 * Shows the user's point total, the lucky-draw activities and a paged history of draw records on
 * one screen, with pull-to-refresh and load-more. Every load goes through getLuckDrawList. It
 * fetches the activities and total, replaces the activity list, then chains getLotteryRecords,
 * which pages through the history and closes the refresh or load-more indicator. The listeners and
 * both callbacks share isRefresh and pageIndex. A refresh sets them to true and 1 before the chain
 * starts, and a load-more sets false and advances the page. Tapping an activity opens a web
 * screen, and the header's right text opens the points detail screen.
 */
package com.elrivia.be.act.luckdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.luckdraw.adapter.LuckDrawAdapter;
import com.elrivia.be.act.luckdraw.adapter.LuckDrawHisAdapter;
import com.elrivia.be.act.luckdraw.model.LuckDrawBean;
import com.elrivia.be.act.luckdraw.model.LuckDrawHisBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.widget.ListViewForScrollView;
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

public class MyLuckDrawAty extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only while it still
     * points at this instance, so a newer instance's reference survives an older one's
     * destruction.
     */
    public static MyLuckDrawAty mInstance = null;

    private TextView point;
    private TextView right_tv;
    public TextView nohis;
    public TextView noluckdraw;

    private ListViewForScrollView lv_luckdraw;
    private ListViewForScrollView lv_luckdrawhis;

    private SmartRefreshLayout refreshLayout;
    // 是否刷新，加载更多 默认刷新
    private boolean isRefresh = true;

    /**
     * History page number, starting at 1 and sent only by getLotteryRecords. Load-more increments
     * it before the request, and both error callbacks step it back. pageSize fixes 10 records per
     * request.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * Both lists are created in onCreate before findViews passes them to the adapters. The
     * callbacks then clear or fill these same lists and call notifyDataSetChanged.
     */
    List<LuckDrawBean.ActivityListBean> luckList;
    LuckDrawAdapter luckDrawAdapter;

    List<LuckDrawHisBean> hisList;
    LuckDrawHisAdapter luckDrawHisAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_myluckdraw);
        mInstance = this;

        luckList = new ArrayList<>();
        hisList = new ArrayList<>();
        findViews();
        getLuckDrawList();
    }

    private void findViews() {
        findViewById(R.id.back).setOnClickListener(view -> this.finish());

        point = (TextView) findViewById(R.id.point);
        right_tv = (TextView) findViewById(R.id.right_tv);
        nohis = (TextView) findViewById(R.id.nohis);
        noluckdraw = (TextView) findViewById(R.id.noluckdraw);

        lv_luckdraw = (ListViewForScrollView) findViewById(R.id.lv_luckdraw);
        lv_luckdrawhis = (ListViewForScrollView) findViewById(R.id.lv_luckdrawhis);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Pull-to-refresh restarts at page 1 in replace mode, so the history callback clears
        // hisList before adding the new page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                pageIndex = 1;
                getLuckDrawList();
            }
        });

        // Load-more switches to append mode with the next page. The activity list is still fetched
        // again and replaced in full, because only the history request carries pageIndex.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                pageIndex++;
                getLuckDrawList();
            }
        });

        luckDrawAdapter = new LuckDrawAdapter(XHThis, luckList);
        lv_luckdraw.setAdapter(luckDrawAdapter);

        luckDrawHisAdapter = new LuckDrawHisAdapter(XHThis, hisList);
        lv_luckdrawhis.setAdapter(luckDrawHisAdapter);

        // Each activity's action opens LuckDrawWebAty with its name, link URL and id, the id
        // converted to a String extra.
        luckDrawAdapter.setLuckDrawLister(new LuckDrawAdapter.LuckDrawLister() {
            @Override
            public void luckDraw(LuckDrawBean.ActivityListBean bean) {
                startActivity(new Intent(XHThis, LuckDrawWebAty.class)
                        .putExtra("name", bean.getActivityName())
                        .putExtra("url", bean.getLinkUrl())
                        .putExtra("id", String.valueOf(bean.getActivityId())));
            }
        });


        right_tv.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from dismissing the application-level dialog is caught and ignored, so it
        // does not escape the lifecycle callback. onResume below does the same.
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
        switch (view.getId()) {
            case R.id.right_tv:
                startActivity(new Intent(XHThis, MyLuckDrawPointAty.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取抽奖活动-列表
     */
    private void getLuckDrawList() {
        // onGo builds an empty parameter map, so this request sends no paging fields whatever
        // pageIndex holds.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<String, Object>();


                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getLuckDrawList(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<LuckDrawBean>(XHThis, false, "") {
                            @Override
                            public void onNext(LuckDrawBean data) {
                                super.onNext(data);
                                // The activity list is cleared on every success, whether refresh
                                // or load-more. A null payload leaves it empty and keeps the
                                // previous point text.
                                luckList.clear();
                                if (null != data) {
                                    point.setText(data.getJfTotal());
                                    if (!ListUtils.isEmpty(data.getActivityList())) {
                                        luckList.addAll(data.getActivityList());
                                    }
                                }
                                luckDrawAdapter.notifyDataSetChanged();

                                if (ListUtils.isEmpty(luckList)) {
                                    noluckdraw.setVisibility(View.VISIBLE);
                                } else {
                                    noluckdraw.setVisibility(View.GONE);
                                }
                                // History is chained here, so it loads only after the activity
                                // list arrives. The refresh and load-more indicators are finished
                                // in the history callbacks, or in onError below if this request
                                // fails.
                                getLotteryRecords();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    // Undo the load-more increment so the next pull asks for the
                                    // same page again. For example, page 2 becomes 3 on the pull
                                    // and returns to 2 here, and the history list is untouched.
                                    pageIndex--;
                                    refreshLayout.finishLoadMore(2000);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);


    }

    /**
     * Runs each time the screen returns to the foreground, such as coming back from the web or
     * points screen. It restarts the chain at page 1, so the history is rebuilt from its first
     * page.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isRefresh = true;
        pageIndex = 1;
        getLuckDrawList();
    }

    /**
     * 中奖纪录
     */
    private void getLotteryRecords() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<String, Object>();
                // All three values are sent as strings, and activityId is always the string "0".
                map.put("pageIndex", String.valueOf(pageIndex));
                map.put("pageSize", String.valueOf(pageSize));
                map.put("activityId", String.valueOf(0));


                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getLotteryRecords(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<LuckDrawHisBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<LuckDrawHisBean> data) {
                                super.onNext(data);
                                // A refresh replaces the history with this page, and a load-more
                                // appends it. Finishing the indicator here ends the gesture that
                                // started the getLuckDrawList chain, with a 2000 ms delay.
                                if (isRefresh) {
                                    hisList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }

                                // When the page has no records nothing is added. On load-more the
                                // list stays as it was. On refresh the list ends empty and the
                                // no-history text is shown.
                                if (!ListUtils.isEmpty(data)) {
                                    hisList.addAll(data);
                                }
                                luckDrawHisAdapter.notifyDataSetChanged();

                                if (ListUtils.isEmpty(hisList)) {
                                    nohis.setVisibility(View.VISIBLE);
                                } else {
                                    nohis.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    // Same page rollback as getLuckDrawList's error path, so a
                                    // failed page 3 leaves pageIndex at 2 for the next pull.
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
