/*
 * Shows a weekly service-hours grid of 16 hourly rows (8 to 23) by 7 weekday columns, lets the
 * user tick cells, and saves the ticked cells to the server. onCreate builds every cell up front
 * into the shared data list, hands it to ContentAdapter, and only then calls getTimeList, which
 * marks cells that match slots the server already holds. saveData reads the same list back, groups
 * the ticked cells by weekday into JSON and posts it. Horizontal scrolling is kept in step between
 * the header strip and each visible row through the adapter's cached view holders.
 */
package com.elrivia.be.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.adapter.ContentAdapter;
import com.elrivia.be.adapter.RightScrollAdapter;
import com.elrivia.be.adapter.TopTabAdpater;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.DayWeekBean;
import com.elrivia.be.di.http.model.TimerBean;
import com.elrivia.be.dialog.CDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.TimeUtils;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTimeActivity extends BaseActivity {

    LinearLayout llTopRoot;
    RecyclerView recyclerContent;
    private ContentAdapter contentAdapter;
    /**
     * One TimerBean per hour row, each holding seven RightBean cells; the adapter renders it,
     * getTimeList sets is_check on it and saveData reads is_check from it, so all three work on
     * the same objects.
     */
    private List<TimerBean> data = new ArrayList<>();
    /**
     * Weekday headers; its size sets both the number of cells per row in onCreate and the number
     * of day groups built in saveData.
     */
    private List<DayWeekBean> topTabs = new ArrayList<>();
    /**
     * Replaced with a new list for every row in onCreate, so after the build loop it refers only
     * to the last row's cells.
     */
    private List<TimerBean.RightBean> rightMoveDatas;

    /**
     * timeList and timeIntList are parallel: index i gives the row label and the hour number
     * stored in each cell of that row, e.g. index 1 is "9:00" and 9.
     */
    private String[] timeList;
    private int[] timeIntList;
    TextView tvLeftTitle;
    RecyclerView rvTabRight;
    CustomHorizontalScrollView horScrollview;

    /**
     * Fetches the saved slots and ticks matching cells in data; it relies on data already holding
     * the full grid, which onCreate guarantees by calling it last.
     */
    private void getTimeList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getServiceTimeLst()
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<TimerBean>>(XHThis, true, "正在加载") {
                            @Override
                            public void onNext(List<TimerBean> objects) {
                                super.onNext(objects);
                                if (!ListUtils.isEmpty(objects)) {
                                    // Each grid cell is compared with every returned slot,
                                    // matching on both dayOfWeek and hour; e.g. a returned day 3
                                    // entry with time 10 ticks the cell in row "10:00", column
                                    // Wednesday.
                                    for (TimerBean bean : data) {
                                        for (TimerBean.RightBean allModel : bean.getRightDatas()) {
                                            for (TimerBean having : objects) {
                                                if (!ListUtils.isEmpty(having.getRightDatas())) {
                                                    for (TimerBean.RightBean havingChild : having.getRightDatas()) {
                                                        // Returned child entries carry their weekday on the
                                                        // parent TimerBean, so it is copied down before
                                                        // comparing against the cell's own dayOfWeek.
                                                        havingChild.setDayOfWeek(having.getDayOfWeek());
                                                        if (havingChild.getDayOfWeek() == allModel.getDayOfWeek() && havingChild.getTime() == allModel.getTime()) {
                                                            // Cells are only ever set to checked here, never
                                                            // cleared, so a cell the user ticked before the
                                                            // response arrives stays ticked.
                                                            allModel.is_check=true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Redraws only when the response was non-empty; an empty or
                                    // null list leaves the grid untouched.
                                    if (null != contentAdapter) {
                                        contentAdapter.notifyDataSetChanged();
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (t instanceof NullPointerException) {

                                }
                            }
                        }));
                return null;
            }
        }, XHThis);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_time);
        timeList = new String[]{"8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

        timeIntList = new int[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
        tvLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        rvTabRight = (RecyclerView) findViewById(R.id.rv_tab_right);
        horScrollview = (CustomHorizontalScrollView) findViewById(R.id.hor_scrollview);
        llTopRoot = (LinearLayout) findViewById(R.id.ll_top_root);
        recyclerContent = (RecyclerView) findViewById(R.id.recycler_content);
        ((TextView) findViewById(R.id.title_tv)).setText("服务时间");
        findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CDialog.getInstance(XHThis)
                        .setHasTittle(false)
                        .setTitle("重要提醒")
                        .setMessage("确定保存吗？")
                        .setPositive("确定", new CDialog.PopDialogListener() {
                            @Override
                            public void onPopDialogButtonClick(int which) {
                                saveData();
                            }
                        })
                        .setNegative("取消", new CDialog.PopDialogListener() {
                            @Override
                            public void onPopDialogButtonClick(int which) {
                            }
                        })
                        .show();
            }
        });
        ((TextView) findViewById(R.id.right_tv)).setText("保存");
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header row scrolls sideways, showing one tab per weekday.
        LinearLayoutManager topLinearLayoutManager = new LinearLayoutManager(this);
        topLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTabRight.setLayoutManager(topLinearLayoutManager);
        TopTabAdpater topTabAdpater = new TopTabAdpater(this);
        rvTabRight.setAdapter(topTabAdpater);


        // Day numbers 1 to 7 must match the dayOfWeek k + 1 given to the cells in column k below,
        // or saved and fetched slots would land in the wrong column.
        topTabs.add(new DayWeekBean("周一", 1));
        topTabs.add(new DayWeekBean("周二", 2));
        topTabs.add(new DayWeekBean("周三", 3));
        topTabs.add(new DayWeekBean("周四", 4));
        topTabs.add(new DayWeekBean("周五", 5));
        topTabs.add(new DayWeekBean("周六", 6));
        topTabs.add(new DayWeekBean("周日", 7));
        topTabAdpater.setDatas(topTabs);

        recyclerContent.setLayoutManager(new LinearLayoutManager(this));
        recyclerContent.setHasFixedSize(true);
        contentAdapter = new ContentAdapter(this);
        recyclerContent.setAdapter(contentAdapter);
        contentAdapter.setLister(new RightScrollAdapter.Lister() {
            @Override
            public void OnClick(int position, int pos) {
            }
        });
        // When the adapter reports a row's horizontal offset, the header strip is moved to the
        // same x so the day labels stay above their columns.
        contentAdapter.setOnContentScrollListener(new ContentAdapter.OnContentScrollListener() {
            @Override
            public void onScroll(int offset) {
                if (null != horScrollview) {
                    horScrollview.scrollTo(offset, 0);
                }
            }
        });

        // The bound 16 matches the length of timeList and timeIntList; changing the hour range
        // means changing all three together.
        for (int i = 0; i < 16; i++) {
            TimerBean wholeBean = new TimerBean();
            wholeBean.setName(timeList[i]);

            rightMoveDatas = new ArrayList<>();
            // Column k gets date TimeUtils.getYearMonthDay(k), dayOfWeek k + 1 and the tab name of
            // topTabs[k], so each cell knows its own weekday and hour without its position.
            for (int k = 0; k < topTabs.size(); k++) {
                TimerBean.RightBean rightBean = new TimerBean.RightBean();
                // The date is stored on each cell; saveData groups cells by dayOfWeek.
                rightBean.setDate(TimeUtils.getYearMonthDay(k));
                rightBean.setDayOfWeek(k + 1);
                rightBean.setTime(timeIntList[i]);
                rightBean.setName(topTabs.get(k).getName());
                rightMoveDatas.add(rightBean);
            }
            wholeBean.setRightDatas(rightMoveDatas);
            data.add(wholeBean);
        }

        // The adapter receives the same list object that getTimeList and saveData later read and
        // modify.
        contentAdapter.setDatas(data);
        contentAdapter.notifyDataSetChanged();
        // Rows scrolled into view during vertical scrolling may be at an old horizontal position,
        // so every cached row is set to the adapter's current x offset.
        recyclerContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                List<ContentAdapter.ItemViewHolder> cacheList = contentAdapter.getViewHolderCacheList();
                if (null != cacheList) {
                    int size = cacheList.size();
                    for (int i = 0; i < size; i++) {
                        cacheList.get(i).horItemScrollview.scrollTo(contentAdapter.getOffestX(), 0);
                    }
                }
            }
        });
        // Dragging the header strip moves every cached row's horizontal scroll view to the same x,
        // the reverse of the adapter listener above.
        horScrollview.setOnCustomScrollChangeListener(new CustomHorizontalScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onCustomScrollChange(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                //同步上面滚动
                List<ContentAdapter.ItemViewHolder> cacheList = contentAdapter.getViewHolderCacheList();
                if (null != cacheList) {
                    int size = cacheList.size();
                    for (int i = 0; i < size; i++) {
                        cacheList.get(i).horItemScrollview.scrollTo(x, 0);
                    }
                }
            }
        });


        // Called after the grid is built and attached; called earlier, data would be empty and no
        // saved slot could be marked.
        getTimeList();

    }

    /**
     * Collects ticked cells in row order, hours ascending and Monday to Sunday within each hour,
     * then posts them grouped by weekday.
     */
    private void saveData() {
        final List<TimerBean.RightBean> checkList = new ArrayList<>();
        for (TimerBean bean : data) {
            for (TimerBean.RightBean itemBean : bean.getRightDatas()) {
                if (itemBean.is_check) {
                    checkList.add(itemBean);
                }
            }
        }
        // Nothing is sent when no cell is ticked; the user only sees a toast asking for at least
        // one time slot.
        if (ListUtils.isEmpty(checkList)) {
            ViewHub.showLongToast(XHThis, "至少选择一个时间段");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    //整个json数组
                    JSONArray jsonArrayAll = new JSONArray();
                    // Example: ticks at Monday 9:00, Monday 10:00 and Wednesday 8:00 give
                    // [{"dayOfWeek":1,"times":[9,10]},{"dayOfWeek":3,"times":[8]}]; hours within a
                    // day keep checkList's ascending order.
                    for (int m = 0; m < topTabs.size(); m++) {
                        //每天
                        JSONArray jsonArrayPerTime = new JSONArray();
                        for (TimerBean.RightBean checkItemBean : checkList) {
                            // Checked cells are grouped by their dayOfWeek field. Column m holds
                            // dayOfWeek m + 1, as set when the grid was built with k == m.
                            if (checkItemBean.getDayOfWeek() == m + 1) {
                                // A ticked cell whose date is empty is left out of the request
                                // even though it is ticked.
                                if (!TextUtils.isEmpty(checkItemBean.getDate())) {
                                    jsonArrayPerTime.put(checkItemBean.getTime());
                                }
                            }
                        }
                        if (jsonArrayPerTime.length() > 0) {//有数据时候才添加
                            JSONObject obj = new JSONObject();
                            obj.put("dayOfWeek", m + 1);
                            obj.put("times", jsonArrayPerTime);
                            jsonArrayAll.put(obj);
                        }
                    }
                    // The JSON array is sent as the raw request body rather than as form fields.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonArrayAll.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .SaveSvrTime(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    ViewHub.showShortToast(XHThis, "保存成功");
                                    // RESULT_OK tells the calling screen the save went through
                                    // before this screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException reaching onError is handled exactly
                                    // like onNext: success toast, RESULT_OK and finish; any other
                                    // error leaves the screen open to the base subscriber's
                                    // handling.
                                    if (t instanceof NullPointerException) {
                                        ViewHub.showShortToast(XHThis, "保存成功");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            }));

                } catch (JSONException e) {
                    // If building the JSON fails, no request is made and the screen stays open
                    // with the user's ticks intact.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }
}
