/*
 * Shows the user's schedule as a paged, pull-to-refresh list of orders, split into five status
 * tabs, with a slide-in drawer that filters by consultation type and a start/end date range. Every
 * reload goes through refreshData, which sends the current status, type, dates and page to
 * getPreOrderList. Depending on isRefresh, it then either replaces or extends the shared items
 * list. Tabs, the drawer's reset and confirm buttons, pull-to-refresh, load-more and onResume each
 * set pageindex and isRefresh before calling refreshData. Date picks arrive through
 * onActivityResult into pending fields that only the confirm button copies into the request
 * fields.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.adapter.BlockSelectAdapter;
import com.elrivia.be.adapter.ScheduleAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.BlockSelectBean;
import com.elrivia.be.di.http.model.InvalidFocusBean;
import com.elrivia.be.di.http.model.RedTipsBean;
import com.elrivia.be.di.http.model.ScheduleBean;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的日程
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Five tabs indexed 0 to 4 in layout order; each has a container that takes clicks, a label
     * and an underline recoloured by setSelTab, and a dot driven by getRedTips.
     */
    private RelativeLayout rltab1, rltab2, rltab3, rltab4, rltab5;
    private View tab1_oval, tab2_oval, tab3_oval, tab4_oval, tab5_oval;
    private TextView tab1_tv, tab2_tv, tab3_tv, tab4_tv, tab5_tv;
    private View tab1_view, tab2_view, tab3_view, tab4_view, tab5_view;
    private int status = 0;
    //status = -1全部,status = 0待开始,status=1进行中,status=2已结束,status=4已退款
    private int pre_type = 0;//问诊类型筛选
    /**
     * Starts at 1; every fresh load resets it to 1, and onLoadMore increments it before requesting
     * the next page.
     */
    private int pageindex = 1;//页面索引
    private int pagesize = 20;//每页记录数
    /**
     * st_dt and ed_dt are the dates actually sent with the request; they change only through the
     * drawer's confirm and reset buttons.
     */
    private String st_dt = "";//开始时间
    private String ed_dt = "";//结束时间
    /**
     * Pending dates picked through ChooseTimeActivity and shown in the drawer; the confirm button
     * copies them into st_dt and ed_dt, so a pick has no effect on the list until it is confirmed.
     */
    private String c_st_dt = "";//开始时间
    private String c_ed_dt = "";//结束时间

    /**
     * Number of rows held after the last non-empty response, compared with the server total to
     * decide whether load-more stays enabled.
     */
    private int my_total;//当前的数据总条数
    private XListView dataLv;
    /**
     * True when the next response should replace items (page 1), false when it should be appended
     * (load-more); it also gates whether setEmptyView may change the empty view.
     */
    private boolean isRefresh = true;

    ScheduleAdapter scheduleAdapter;
    /**
     * Single list shared with scheduleAdapter through setData; it is cleared on refresh and grown
     * on load-more.
     */
    List<ScheduleBean> items = new ArrayList<>();
    private View view_empty_none;
    View ll_popup;
    private TextView tv_reset, tv_ok;
    private TextView tv_timer_start, tv_timer_end;

    private BlockSelectAdapter statusAdapter, typeAdapter;
    private int _status = -1;
    private int _pre_type = 0;
    private String _st_dt = "";
    private String _ed_dt = "";

    private DrawerLayout mDrawerLayout;
    private RecyclerView rv_type;
    private View drawer_content;
    private TextView tv_empty_tip;

    /**
     * The three consultation-type chips shown in the drawer; setSortData sets their checked flags
     * from pre_type.
     */
    List<BlockSelectBean> tList = new ArrayList<>();
    boolean isStartVideo = false;//是否是必须进入视频医生
    /**
     * Stays -1 unless the launching intent carries an itemId extra; it is handed to the adapter
     * after every successful response.
     */
    private int selId = -1;//直接进入具体医生的chat界面

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 fills the pending start date and 2 the pending end date; a cancelled pick
        // changes nothing, and a null result intent stores an empty string. Because Android
        // delivers this before onResume, the reload that follows still uses the applied dates, not
        // the new pick.
        if (resultCode == RESULT_OK) {
            String time = "";
            if (data != null) {
                time = data.getStringExtra("time");
            }
            switch (requestCode) {
                case 1:
                    c_st_dt = time;
                    if (tv_timer_start != null) {
                        tv_timer_start.setText("" + time);
                    }
                    break;
                case 2:
                    c_ed_dt = time;
                    if (tv_timer_end != null) {
                        tv_timer_end.setText("" + time);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen, including the first show after onCreate and coming back from
        // the date picker or a follow-up screen, refreshes the tab dots and reloads page 1 with
        // the current filters.
        getRedTips();
        pageindex = 1;
        isRefresh = true;
        refreshData();
    }

    private void findTabView() {
        rltab1 = findViewById(R.id.rltab1);
        rltab2 = findViewById(R.id.rltab2);
        rltab3 = findViewById(R.id.rltab3);
        rltab4 = findViewById(R.id.rltab4);
        rltab5 = findViewById(R.id.rltab5);

        tab1_tv = findViewById(R.id.tab1_tv);
        tab2_tv = findViewById(R.id.tab2_tv);
        tab3_tv = findViewById(R.id.tab3_tv);
        tab4_tv = findViewById(R.id.tab4_tv);
        tab5_tv = findViewById(R.id.tab5_tv);

        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);
        tab3_view = findViewById(R.id.tab3_view);
        tab4_view = findViewById(R.id.tab4_view);
        tab5_view = findViewById(R.id.tab5_view);

        tab1_oval = findViewById(R.id.tab1_oval);
        tab2_oval = findViewById(R.id.tab2_oval);
        tab3_oval = findViewById(R.id.tab3_oval);
        tab4_oval = findViewById(R.id.tab4_oval);
        tab5_oval = findViewById(R.id.tab5_oval);

        // All five containers route to onClick, which maps each one to its tab index.
        rltab1.setOnClickListener(this);
        rltab2.setOnClickListener(this);
        rltab3.setOnClickListener(this);
        rltab4.setOnClickListener(this);
        rltab5.setOnClickListener(this);
    }

    /**
     * Clears every tab to the unselected look, so setSelTab only has to highlight one.
     */
    private void resetTab() {
        int gray = ContextCompat.getColor(XHThis, R.color.text_black);
        tab1_tv.setTextColor(gray);
        tab2_tv.setTextColor(gray);
        tab3_tv.setTextColor(gray);
        tab4_tv.setTextColor(gray);
        tab5_tv.setTextColor(gray);

        tab1_view.setVisibility(View.INVISIBLE);
        tab2_view.setVisibility(View.INVISIBLE);
        tab3_view.setVisibility(View.INVISIBLE);
        tab4_view.setVisibility(View.INVISIBLE);
        tab5_view.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the tab index to the status value sent to the server: 0 to 0, 1 to 1, 2 to 2, 3 to 4
     * and 4 to -1, so tapping the fourth tab queries status 4. Any other index leaves status
     * unchanged and no tab highlighted, and every call reloads from page 1.
     */
    private void setSelTab(int pos) {
        resetTab();
        int selColor = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        switch (pos) {
            case 0:
                status = 0;
                tab1_tv.setTextColor(selColor);
                tab1_view.setVisibility(View.VISIBLE);
                break;

            case 1:
                status = 1;
                tab2_tv.setTextColor(selColor);
                tab2_view.setVisibility(View.VISIBLE);
                break;

            case 2:
                status = 2;
                tab3_tv.setTextColor(selColor);
                tab3_view.setVisibility(View.VISIBLE);
                break;

            case 3:
                status = 4;
                tab4_tv.setTextColor(selColor);
                tab4_view.setVisibility(View.VISIBLE);
                break;

            case 4:
                status = -1;
                tab5_tv.setTextColor(selColor);
                tab5_view.setVisibility(View.VISIBLE);
                break;
        }

        pageindex = 1;
        isRefresh = true;
        refreshData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        findTabView();

        mDrawerLayout = XHThis.findViewById(R.id.drawer_layout);
        // Locked closed, so the filter drawer cannot be swiped open; it opens only through
        // showPopWindow.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawer_content = XHThis.findViewById(R.id.drawer_content);
        drawer_content.setClickable(true);
        // Drawer content width is 260/375 of the screen width in integer math: a 1080-pixel-wide
        // screen gives 1080 * 260 / 375 = 748 pixels.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(XHThis) * 260 / 375, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.ll_content).setLayoutParams(p);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您还没有相关日程哦～");
        String itemId = getIntent().getStringExtra("itemId");
        // The extra must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise; an absent or empty extra leaves selId at -1.
        if (itemId != null && !TextUtils.isEmpty(itemId)) {
            selId = Integer.parseInt(itemId);
        }
        if (isStartVideo) {
            //是否是必须进入视频医生
            BWApplication.getInstance().addStartVideoActivity(this);
        }

        ((TextView) findViewById(R.id.title_tv)).setText("我的日程");
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.view_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.right_tv)).setText("筛选");
        ((ImageView) findViewById(R.id.right_tv_iv)).setImageResource(R.drawable.sort_iv_bg);
        findViewById(R.id.right_tv_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(this);

        tv_reset = XHThis.findViewById(R.id.tv_reset);
        tv_timer_start = XHThis.findViewById(R.id.tv_timer_start);
        // 问诊时间
        Intent intent_time = new Intent(XHThis, ChooseTimeActivity.class);
        // One intent is reused for both fields; only the request code (1 for start, 2 for end)
        // tells onActivityResult which date came back.
        intent_time.putExtra("ishide", true);
        tv_timer_start.setOnClickListener(p1 -> startActivityForResult(intent_time, 1));
        tv_timer_end = XHThis.findViewById(R.id.tv_timer_end);
        tv_timer_end.setOnClickListener(view1 -> startActivityForResult(intent_time, 2));

        // Reset clears both the pending and the applied dates, the type filter and the chip
        // checks, then reloads at once while leaving the drawer open; the status tab is not
        // touched.
        tv_reset.setOnClickListener(v1 -> {
            pre_type = 0;
            pageindex = 1;
            isRefresh = true;
            c_st_dt = "";
            c_ed_dt = "";
            st_dt = "";
            ed_dt = "";
            tv_timer_start.setText("开始时间");
            tv_timer_end.setText("结束时间");
            if (typeAdapter != null)
                typeAdapter.setAllIsCheck(false);
            refreshData();
        });

        tv_ok = XHThis.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm applies the pending dates, reads the checked chip id as the type filter,
                // closes the drawer and reloads page 1. An adapter result of -2 is treated like no
                // chip and sends type 0, the same value reset uses.
                isRefresh = true;
                pageindex = 1;
                st_dt = c_st_dt;
                ed_dt = c_ed_dt;
                if (typeAdapter != null) {
                    if (typeAdapter.getIsCheckId() != -2)
                        pre_type = typeAdapter.getIsCheckId();
                    else pre_type = 0;
                }
                mDrawerLayout.closeDrawers();
                refreshData();
            }
        });

        //初始化rvList
        List<BlockSelectBean> typelist = new ArrayList<>();
        rv_type = XHThis.findViewById(R.id.rv_type);
        rv_type.setLayoutManager(new GridLayoutManager(this, 3));
        typeAdapter = new BlockSelectAdapter(R.layout.item_block_select, this);
        rv_type.setAdapter(typeAdapter);
        // Chip ids are the pre_type values sent to the server for each label; 0, which reset and
        // an empty selection send, has no chip.
        int[] ids = {2, 3, 4};
        String[] types = {"电话咨询", "线下咨询", "视频问诊"};
        for (int i = 0; i < 3; i++) {
            BlockSelectBean bean = new BlockSelectBean();
            bean.setId(ids[i]);
            bean.setTxt(types[i]);
            tList.add(bean);
        }
        typeAdapter.setNewData(tList);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        view_empty_none = findViewById(R.id.view_empty_none);
        scheduleAdapter = new ScheduleAdapter(this);
        // The row callback forwards only its first two values to getSignatureInfo; the third is
        // dropped.
        scheduleAdapter.setGoOpenOrder((pid, orderItemId, idCard) -> getSignatureInfo(pid, orderItemId));
        scheduleAdapter.setListView(dataLv);
        // Load-more starts off, and refreshData switches it on only while fewer rows are held than
        // the server total.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setAdapter(scheduleAdapter);
        // Pull-down restarts at page 1 and replaces the list; load-more asks for the next page and
        // appends it.
        dataLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                pageindex = 1;
                refreshData();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                pageindex++;
                refreshData();
            }
        });
    }

    /**
     * Runs each time the drawer opens: the date labels show the applied dates or the placeholder
     * text, and the chips are checked to match the applied pre_type. With pre_type 0 no chip
     * matches, since the ids are 2, 3 and 4, so all of them are unchecked.
     */
    private void setSortData() {
        if (!TextUtils.isEmpty(st_dt)) {
            if (tv_timer_start != null) {
                tv_timer_start.setText("" + st_dt);
            }
        } else {
            if (tv_timer_start != null) {
                tv_timer_start.setText("开始时间");
            }
        }
        if (!TextUtils.isEmpty(ed_dt)) {
            if (tv_timer_end != null) {
                tv_timer_end.setText("" + ed_dt);
            }
        } else {
            if (tv_timer_end != null) {
                tv_timer_end.setText("结束时间");
            }
        }
        for (BlockSelectBean bean : tList) {
            if (bean.getId() == pre_type)
                bean.is_check = true;
            else bean.is_check = false;
        }
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        switch (event.id) {
            // Event 8 only redraws the existing rows; event SHOW_INVALID_FOCUS with go_type 1 opens a chat for the
            // given name, mid and type. Other go_type values are ignored.
            case 8:
                // Redraw failures are printed rather than allowed to escape the event handler.
                try {
                    if (scheduleAdapter != null)
                        scheduleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EventBusId.SHOW_INVALID_FOCUS:
                if (event.data != null)
                    if (event.data instanceof InvalidFocusBean) {
                        InvalidFocusBean bean = (InvalidFocusBean) event.data;
                        //根据goType去处理
                        if (bean.getGo_type() == 1) {
                            InvalidChat.goInvalidChat(XHThis, bean.getHz_name(),
                                    bean.getMid(), bean.getType());
                        }
                    }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request inside the callback handed to BaseHttpUtils.goAuthorization, so it uses
     * the field values present when onGo runs. Filters and paging come from status, pre_type,
     * st_dt, ed_dt, pageindex and pagesize.
     */
    private void refreshData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> m = new HashMap<>();
                m.put("status", status);
                m.put("pre_type", pre_type);
                m.put("st_dt", st_dt);
                m.put("ed_dt", ed_dt);
                m.put("pageindex", pageindex);
                m.put("pagesize", pagesize);

                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getPreOrderList(m)
                        .compose(RxUtil.rx2SchedulerHelper())
                        .compose(RxUtil.handle2Result())
                        .subscribeWith(new CommonSubscriber<PinHuoResponse<List<ScheduleBean>>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(PinHuoResponse<List<ScheduleBean>> commonResponse) {
                                super.onNext(commonResponse);
                                List<ScheduleBean> msgs = commonResponse.getData();
                                PinHuoResponse.PageinfoBean pageinfo = commonResponse.getPageinfo();
                                // A missing pageinfo leaves total at 0, which turns load-more off
                                // for this response.
                                int total = 0;
                                if (pageinfo != null) {
                                    total = pageinfo.getTotal();
                                }
                                onLoad();
                                // Non-empty page: replace or append, then keep load-more on only
                                // while the rows held are fewer than total. With total 45 and page
                                // size 20, it stays on after 20 and 40 rows and turns off at 45.
                                if (!ListUtils.isEmpty(msgs)) {
                                    if (isRefresh) {
                                        items.clear();
                                        items.addAll(msgs);
                                    } else {
                                        items.addAll(msgs);
                                    }
                                    setEmptyView(false);
                                    my_total = items.size();
                                    dataLv.setPullLoadEnable(my_total < total);
                                } else {
                                    // An empty page always ends load-more, but only a refresh
                                    // clears the list and shows the empty view; an empty load-more
                                    // page keeps the rows already shown.
                                    dataLv.setPullLoadEnable(false);
                                    if (isRefresh) {
                                        items.clear();
                                        setEmptyView(true);
                                    }
                                }
                                // The adapter receives the same list object every time, together
                                // with selId and the start-video flag, before the redraw.
                                scheduleAdapter.setData(items);
                                //直接进入具体医生界面
                                scheduleAdapter.setSelId(selId);
                                scheduleAdapter.setStartVideo(isStartVideo);
                                scheduleAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                onLoad();
                                // A NullPointerException during a refresh is handled like an empty
                                // result. Any error, on refresh or load-more, switches load-more
                                // off, and other errors keep the current rows.
                                if (e instanceof NullPointerException) {
                                    if (isRefresh) {
                                        items.clear();
                                        scheduleAdapter.setData(items);
                                        scheduleAdapter.notifyDataSetChanged();
                                        setEmptyView(true);
                                    }
                                    dataLv.setPullLoadEnable(false);
                                } else {
                                    dataLv.setPullLoadEnable(false);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);

    }

    /**
     * Ends both the pull-refresh and the load-more indicators, whichever one is running, and
     * stamps the refresh time; both response paths call it first.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    /**
     * Only changes the empty view during a refresh, so a load-more result can never hide or show
     * it.
     */
    private void setEmptyView(boolean aBoolean) {
        if (isRefresh) {
            if (aBoolean) {
                view_empty_none.setVisibility(View.VISIBLE);
            } else {
                view_empty_none.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the drawer in code, the only way given its locked mode, then syncs its controls to the
     * applied filters.
     */
    private void showPopWindow() {
        mDrawerLayout.openDrawer(drawer_content);
        setSortData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns false instead of passing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back arrow, the filter button and the five tab containers; the tab
        // containers pass their position, 0 to 4, to setSelTab.
        int id = v.getId();
        if (id == R.id.left_iv) {
            setFinish();
        } else if (id == R.id.view_right) {
            showPopWindow();
        } else if (id == R.id.rltab1) {
            setSelTab(0);
        } else if (id == R.id.rltab2) {
            setSelTab(1);
        } else if (id == R.id.rltab3) {
            setSelTab(2);
        } else if (id == R.id.rltab4) {
            setSelTab(3);
        } else if (id == R.id.rltab5) {
            setSelTab(4);
        }
    }

    //更新红点提示
    private void getRedTips() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> m = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getredTips(m)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<RedTipsBean>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(RedTipsBean bean) {
                                super.onNext(bean);
                                // All dots are hidden first; then only the first tab's dot follows
                                // checkTips and the third tab's dot follows serverTips, so the
                                // other three dots are never shown here. A null result or an error
                                // also hides them all.
                                if (bean != null) {
                                    tab1_oval.setVisibility(View.INVISIBLE);
                                    tab2_oval.setVisibility(View.INVISIBLE);
                                    tab3_oval.setVisibility(View.INVISIBLE);
                                    tab4_oval.setVisibility(View.INVISIBLE);
                                    tab5_oval.setVisibility(View.INVISIBLE);

                                    if (bean.isCheckTips()) {
                                        tab1_oval.setVisibility(View.VISIBLE);
                                    }
                                    if (bean.isServerTips()) {
                                        tab3_oval.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tab1_oval.setVisibility(View.INVISIBLE);
                                    tab2_oval.setVisibility(View.INVISIBLE);
                                    tab3_oval.setVisibility(View.INVISIBLE);
                                    tab4_oval.setVisibility(View.INVISIBLE);
                                    tab5_oval.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                tab1_oval.setVisibility(View.INVISIBLE);
                                tab2_oval.setVisibility(View.INVISIBLE);
                                tab3_oval.setVisibility(View.INVISIBLE);
                                tab4_oval.setVisibility(View.INVISIBLE);
                                tab5_oval.setVisibility(View.INVISIBLE);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Called from a row's open-order action with the row's two ids. The request itself sends an
     * empty map; the ids are only forwarded to the next screen.
     */
    private void getSignatureInfo(String id, String itemId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> m = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getSignatureInfo(m)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(SignBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    // If the signature setting is not open, the user is prompted
                                    // to set it up. Otherwise the getChineseFirst preference picks
                                    // OpenChineseDrugAty or RoomRecommendActivity, and each
                                    // receives pid, itemId and msgId 0.
                                    if (!bean.isIsOpen()) {
                                        showSignPopWindow(ConstData.SIGN_TIPS);
                                    } else {
                                        Intent intent;
                                        if (PreferenceUtils.getInstance().getChineseFirst()) {
                                            intent = new Intent(XHThis, OpenChineseDrugAty.class);
                                            intent.putExtra("pid", id);
                                            intent.putExtra("itemId", itemId);
                                            intent.putExtra("isShowRight", true);
                                        } else {
                                            intent = new Intent(XHThis, RoomRecommendActivity.class);
                                            // On the RoomRecommendActivity path, isShowRight is
                                            // set only when getChineseState() returns 2, while the
                                            // OpenChineseDrugAty path always sets it.
                                            if (PreferenceUtils.getInstance().getChineseState() == 2) {
                                                intent.putExtra("isShowRight", true);
                                            }
                                            intent.putExtra("pid", id);
                                            intent.putExtra("itemId", itemId);
                                        }
                                        intent.putExtra("msgId", 0);
                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are left to CommonSubscriber; no screen opens and no
                                // prompt shows.
                                super.onError(e);

                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Shows a full-screen focusable popup with the given message; its confirm button opens
     * OpenSignAty, and the cancel button only dismisses. The window is dimmed to 0.7 alpha while
     * the popup is shown, and the dismiss listener restores full alpha, so any dismissal undoes
     * the dimming.
     */
    private void showSignPopWindow(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView sure_tv = view.findViewById(R.id.tv_item_ok);
        TextView cancel_tv = view.findViewById(R.id.tv_item_cancel);
        TextView tv_content = view.findViewById(R.id.tv_content);

        tv_content.setText(msg);
        sure_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        sure_tv.setText("去设置");
        cancel_tv.setTextColor(Color.parseColor("#333333"));

        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                startActivity(new Intent(XHThis, OpenSignAty.class));
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Translucent black ARGB backdrop filling the popup around its content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {

        }

        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha attribute of the whole activity window; 1f is fully opaque, and 0.7f is
     * the dim used behind the sign popup.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
