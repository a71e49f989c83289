/*
 * Shows a paged list of point/duration records with a filter sheet and an optional "clear records
 * up to a date" action. onCreate, pull-to-refresh, load-more, the filter's Done button and a
 * successful delete each start a DataGetAsyncTask. The task reads the shared filter fields
 * (detailType, jfType, recordType, recordDate) and pageTmpNum, then fills mData4Show and the
 * summary views on the main thread. The filter popup only edits those fields and redraws its
 * chips; nothing is fetched until Done is tapped. Clearing runs clearPoint, then a date picker
 * (initTimeView), then a confirm popup (showTipPopWindow), then deletePoints, which resets the
 * filters and reloads page 1.
 */
package com.elrivia.be.act.person;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.adapter.PointDetailAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.PointData;
import com.elrivia.be.presenter.data.PointItem;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *积分明细
 */
public class PointDetailActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Pull-to-refresh and pull-to-load are both off at start (setViews); onPostExecute turns them
     * on or off after each response, depending on whether rows came back.
     */
    private XListView dataLv;
    /**
     * time shows the server's currentTime. lastmonth and thismonth show the two monthly summaries,
     * each on two lines when type is "all" and on one line otherwise.
     */
    private TextView tv_empty_tip, time, lastmonth, thismonth;
    /**
     * rl_empty_tip is shown only while mData4Show is empty. rl_empty_none is set visible only when
     * rows exist; nothing here ever hides it again.
     */
    private RelativeLayout rl_empty_tip,rl_empty_none;
    /**
     * Built in setViews around the same mData4Show instance, so it sees changes only after
     * notifyDataSetChanged in onPostExecute.
     */
    PointDetailAdapter dataAdapter;
    /**
     * The rows the adapter displays, header rows included. Only onPostExecute changes it, on the
     * main thread: it is cleared on a full reload and appended to on load-more.
     */
    private List<PointItem> mData4Show = new ArrayList<PointItem>();
    private ImageView mTopLeftIv,right_iv;
    private TextView right_tv;
    /**
     * Kept as a field so the Done and backdrop listeners can dismiss it. showFilterPopWindow
     * replaces it with a new window each time the sheet opens.
     */
    PopupWindow popupWindow;
    /**
     * The last allowed clear date from the server. It is set only in the branch that makes the
     * clear button visible. clearPoint expects the form year年month月day日, with numeric parts.
     */
    private String lastClearDay;
    /**
     * Visible only when type is "all" and the server's allowDelete is "1". Otherwise onPostExecute
     * hides it after every successful load.
     */
    private LinearLayout clear;
    /**
     * Held as a field because the custom picker layout's sure/cancel buttons call returnData and
     * dismiss on it from inside the builder callback.
     */
    TimePickerView pvTime;

    //明细
    private int recordType = 0;
    /**
     * Month filter sent to the server. It is "" for all months, or one of "0", "-1" to "-5". The
     * month switch in showFilterPopWindow maps these to chips tv13 to tv19.
     */
    private String recordDate = "";
    /**
     * Month of the last header row appended so far. It is used to drop a repeated header on the
     * next page and is cleared on every full reload.
     */
    private String lastYearStr = "";

    /**
     * 筛选分类 积分明细
     */
    private String detailType = "all";//all zaiTu keYong
    /**
     * The "type" intent extra as received, never changed afterwards. It decides the popup's state
     * row, the clear button, the summary format, and what detailType falls back to on reset;
     * detailType itself is what the filter edits.
     */
    private String type = "";

    /**
     * 筛选分类 积分类型
     */
    private String jfType = "";

    /**
     * The last page number that loaded successfully. onLoadMore asks for pageNum + 1.
     */
    private int pageNum = 1;
    /**
     * The page number of the request in flight. It is copied into pageNum only after a successful
     * response, so a failed load-more leaves pageNum unchanged and the next attempt asks for the
     * same page again. Example: pageNum 2, load-more sets 3, the request fails, pageNum stays 2,
     * and the retry asks for 3 again.
     */
    private int pageTmpNum = 1;

    /**
     * One listener shared by the back icon, the clear row and both filter controls; it dispatches
     * on the view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.clear:
                    // Starts the clear flow. A picker opens first and then a confirmation, so
                    // nothing is deleted on this tap.
                    clearPoint();

                    break;
                case R.id.right_tv:
                case R.id.right_iv:
                    // The filter text and the filter icon both open the same sheet.
                    showFilterPopWindow();
                    break;

            }
        }
    };


    /**
     * Order matters: the extras must be read before the first fetch uses detailType, and findViews
     * must run before setViews because setViews uses dataLv. The first load is sent with
     * refreshType "0", so the list is cleared and filled from page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_score_detail);
        // detailType and type start from the same extra. Only detailType is changed later, by the
        // filter and by reset.
        detailType = getIntent().getStringExtra("type");
        type = getIntent().getStringExtra("type");
        findViews();
        setViews();
        // pageTmpNum is still 1 here, so this fetch asks for the first page.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),"0");
    }

    /**
     * Looks up the header, the summary and empty-state views and the list, and wires the header
     * buttons to the shared onClick listener.
     */
    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("时长明细");
        clear = (LinearLayout) findViewById(R.id.clear);
        mTopLeftIv = findViewById(R.id.left_iv);
        right_iv = findViewById(R.id.right_iv);
        right_tv = findViewById(R.id.right_tv);
        time = (TextView) findViewById(R.id.time);
        lastmonth = (TextView) findViewById(R.id.lastmonth);
        thismonth = (TextView) findViewById(R.id.thismonth);

        // The back and filter icons are forced visible with fixed drawables, whatever the layout
        // defines.
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.blackback);
        right_iv.setImageResource(R.drawable.shaixuan);
        mTopLeftIv.setOnClickListener(onClick);
        right_iv.setOnClickListener(onClick);
        right_tv.setOnClickListener(onClick);
        clear.setOnClickListener(onClick);
        right_tv.setText("筛选");
        right_tv.setVisibility(View.VISIBLE);
        right_iv.setVisibility(View.VISIBLE);
        // The empty-state containers are only looked up here. Their visibility is decided after
        // each successful load.
        rl_empty_tip=findViewById(R.id.rl_empty_tip);
        rl_empty_none=findViewById(R.id.rl_empty_none);
        tv_empty_tip=findViewById(R.id.tv_empty_tip);
        // Placeholder text, shown before any load completes. onPostExecute replaces it when a
        // loaded result has no rows.
        tv_empty_tip.setText("您暂时还没有时长记录哦～");
        dataLv = findViewById(R.id.data_xlv);

    }

    /**
     * Binds the adapter to mData4Show and registers this activity for the list's refresh and
     * load-more callbacks. Both pull gestures stay off until a response arrives.
     */
    private void setViews() {
        dataAdapter = new PointDetailAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Load-more is enabled only after a page actually returns rows, so the list cannot ask for
        // page 2 before page 1 has loaded.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(false);
        // Sends pull gestures to onRefresh and onLoadMore below.
        dataLv.setXListViewListener(this);
    }

    /**list 相关 **/
    private void onLoad() {
        // Ends both the refresh and the load-more indicator, whichever one started the request,
        // and stamps the refresh time shown in the header. It is called on every response, success
        // or failure.
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    /**
     * A pull-to-refresh resets to page 1 and sends refreshType "0", so the list is replaced, not
     * extended. The current filter fields are kept.
     */
    @Override
    public void onRefresh() {
        // Only the requested page is reset here. pageNum changes to 1 only once the response
        // succeeds.
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    /**
     * Asks for the page after the last successful one, with refreshType "2", so the rows are
     * appended and the header check in onPostExecute runs against lastYearStr.
     */
    @Override
    public void onLoadMore() {
        pageTmpNum = pageNum + 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    /**
     * Runs one page request on the application executor. The fetch runs in doInBackground, and the
     * result is applied in onPostExecute on the main thread. Its string parameter is the refresh
     * type: "0" replaces the list, "2" appends to it.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * A new api object for each task. The parsed response is read back from this same instance
         * with getPointData after the request, so it must not be shared between concurrent tasks.
         */
        DoctorApi restApi = new DoctorApi();
        /**
         * Parsed from the execute argument. 0 or 1 clears the list before adding rows; any other
         * value, such as the 2 from onLoadMore, appends.
         */
        int refreshType = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog is shown for every request. onPostExecute stops it before looking
            // at the result.
            LoadingDialog.getInstance(XHThis).start("加载中");

        }

        @Override
        protected String doInBackground(String... par) {
            // Integer.valueOf throws on a non-numeric argument. The callers in this class pass
            // only "0" or "2".
            refreshType = Integer.valueOf(par[0]);
            // The fields are read on the background thread when the request is built, so filter
            // values changed while a request is running take effect only on the next request. The
            // leading "0" is passed to the api unchanged on every call.
            return restApi.myPointsPost(String.valueOf(0), jfType, detailType,  recordType, recordDate,pageTmpNum);
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops the indicators and the dialog before the result is checked, so both end even
            // when the request failed.
            onLoad();
            LoadingDialog.getInstance(XHThis).stop();
            // Any other string is treated as an error message and shown to the user as a toast.
            if (result.equals("Request Success")) {
                PointData ladd = restApi.getPointData();
                // With no parsed data the method returns early. The list, the empty state and
                // pageNum stay as they were, and the indicators have already been stopped.
                if (ladd == null) {
                    return;
                }

                time.setText(ladd.getCurrentTime());
                // The clear button needs both conditions: the screen was opened with type "all",
                // and the server allows deletes ("1"). Any other combination hides it.
                if (!StringUtil.isEmpty(type)&&type.equals("all")) {
                    if (!StringUtil.isEmpty(ladd.getAllowDelete())&&ladd.getAllowDelete().equals("1")) {
                        clear.setVisibility(View.VISIBLE);
                        // Saved only alongside making the button visible, so clearPoint always has
                        // a value the server sent with the last allowDelete "1".
                        lastClearDay = ladd.getDeleteTime();
                    }else {
                        clear.setVisibility(View.GONE);
                    }
                }else{
                    clear.setVisibility(View.GONE);
                }

                // For type "all", each summary has two lines: the served amount, then the pending
                // amount. For other types only the served amount is shown.
                if (!StringUtil.isEmpty(type)&&type.equals("all")) {
                    lastmonth.setText(ladd.getLastMonthKy() + "  " + "已服务" + "\n" + ladd.getLastMonthZt() + "  " + "待确认");
                    thismonth.setText(ladd.getThisMonthKy() + "  " + "已服务" + "\n" + ladd.getThisMonthZt() + "  " + "待确认");
                }else{
                    lastmonth.setText(ladd.getLastMonthKy());
                    thismonth.setText(ladd.getThisMonthKy());

                }


                // The page of rows from the server. It may contain header rows (dateType 0) that
                // carry a yearMonth and start each month group.
                List<PointItem> listTmp = ladd.getItemList();

                // The requested page becomes the current page only now, after a successful
                // response.
                pageNum = pageTmpNum;
                // A full reload also clears lastYearStr, so the first header of the new data is
                // always kept.
                if (refreshType == 0 || refreshType == 1) {
                    lastYearStr = "";
                    mData4Show.clear();
                }
                // An empty or null page adds nothing and turns off load-more (below), which stops
                // further paging at the end of the data.
                if (listTmp != null && listTmp.size() > 0) {
                    int startIndex = 0;
                    // When a page starts with a header for the same month as the last header
                    // already shown, that header is skipped, so a month split across two pages
                    // shows one header. Example: the list ends inside month X, lastYearStr is X,
                    // and the next page begins with a header X, so startIndex becomes 1.
                    if (listTmp.get(0).getDateType() == 0) {
                        String newYearStr = listTmp.get(0).getYearMonth();
                        // An empty lastYearStr (after a full reload) or a different month keeps
                        // the header and records its month.
                        if (StringUtil.isEmpty(lastYearStr) || !newYearStr.equals(lastYearStr)) {
                            // Header rows later in the same page update lastYearStr again
                            // in the loop below.
                            lastYearStr = newYearStr;
                        } else {
                            // Skips only the first row of the page. Later header rows, even for
                            // the same month, are still added.
                            startIndex = 1;
                        }
                    }

                    // Appends the kept rows in server order. lastYearStr ends as the month of the
                    // last header on the page, which is what the next page's first header is
                    // compared against.
                    for (int i = startIndex; i < listTmp.size(); i++) {
                        mData4Show.add(listTmp.get(i));
                        if (listTmp.get(i).getDateType() == 0) {
                            lastYearStr = listTmp.get(i).getYearMonth();
                        }
                    }
                    // Any rows on this page keep load-more enabled. Paging stops only once a later
                    // request returns an empty page.
                    dataLv.setPullLoadEnable(true);
                } else {
                    // An empty page turns load-more off. On a full reload this happens together
                    // with the empty state below.
                    dataLv.setPullLoadEnable(false);
                }
                // The adapter holds the same list instance, so this single notify shows both the
                // clear and the appends.
                if(dataAdapter!=null)
                    dataAdapter.notifyDataSetChanged();
                // The empty check runs on the whole accumulated list, not on this page. An empty
                // load-more page therefore leaves existing rows showing.
                if(mData4Show.size()==0){
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("暂无时长记录信息");
                    // With nothing loaded, pull-to-refresh is turned off as well. A new load must
                    // then come from the filter's Done button or from a delete.
                    dataLv.setPullRefreshEnable(false);
                }else{
                    rl_empty_tip.setVisibility(View.GONE);
                    // Rows exist, so the tip is hidden and rl_empty_none is shown, and refresh is
                    // enabled again.
                    rl_empty_none.setVisibility(View.VISIBLE);
                    dataLv.setPullRefreshEnable(true);
                }

            } else {
                // The failure text from the api is shown as it is, through the application context
                // so that it does not depend on this activity. The list and pageNum stay
                // unchanged.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

    }


    /**
     * Turns lastClearDay from year年month月day日 into year-month-day strings with a zero-based month,
     * which is the form initTimeView's Calendar.set calls expect. The last allowed date becomes
     * both the upper limit and the initial selection of the picker.
     */
    private void clearPoint(){
        // Both 年 and 月 become "-", and 日 is removed so the string does not end with a separator.
        // Year Y, month 07, day 03 becomes "Y-07-03".
        String data = lastClearDay.replace("年", "-").replace("月", "-").replace("日", "");
        String[] dateArray = data.split("-");
        // The month is reduced by one because Calendar counts months from 0. Month "07" parses to
        // 7 and becomes 6, which Calendar reads as July. The year and day are passed through as
        // text.
        String date = dateArray[0] + "-" + (Integer.parseInt(dateArray[1])-1) + "-" + dateArray[2];
        // The lower limit uses month 0, which Calendar reads as January. The converted date is
        // both the maximum and the initially selected date, so the picker opens at the latest
        // allowed day.
        initTimeView("积分清除截止日期", "2018-0-1",  date, date);
    }
    /**
     * Builds and shows the full-screen filter sheet. It inflates the layout, labels the month
     * chips, highlights the chip that matches each current filter field, and wires the chip
     * listeners. The chips update the fields immediately, but the list reloads only through Done.
     * Each call builds a new window and new listeners.
     */
    private void showFilterPopWindow() {
        // 利用layoutInflater获得View
        final View popView = LayoutInflater.from(this).inflate(R.layout.pop_point_right, null);
        // Full-screen and focusable, so the sheet takes all touches while it is open. It is stored
        // in the field so that the inner listeners can dismiss it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        LinearLayout linestate=popView.findViewById(R.id.linestate);
        // The state row (chips tv1 to tv3, which set detailType) is shown only when the screen was
        // opened with type "all".
        if (!StringUtil.isEmpty(type)&&type.equals("all")) {
            linestate.setVisibility(View.VISIBLE);
        }else{
            linestate.setVisibility(View.GONE);
        }
        TextView pop_temp_reservation_tv1,pop_temp_reservation_tv2,pop_temp_reservation_tv3,pop_temp_reservation_tv4,pop_temp_reservation_tv5,pop_temp_reservation_tv6;
        TextView pop_temp_reservation_tv7,pop_temp_reservation_tv8,pop_temp_reservation_tv9,pop_temp_reservation_tv10,pop_temp_reservation_tv11,pop_temp_reservation_tv12;
        TextView pop_temp_reservation_tv13,pop_temp_reservation_tv14,pop_temp_reservation_tv15,pop_temp_reservation_tv16,pop_temp_reservation_tv17,pop_temp_reservation_tv18,pop_temp_reservation_tv19,pop_temp_reservation_tv20;
        TextView pop_tv_reset, pop_tv_done;

        pop_temp_reservation_tv1 = popView.findViewById(R.id.tv1);
        pop_temp_reservation_tv2 = popView.findViewById(R.id.tv2);
        pop_temp_reservation_tv3 = popView.findViewById(R.id.tv3);
        pop_temp_reservation_tv4 = popView.findViewById(R.id.tv4);
        pop_temp_reservation_tv5 = popView.findViewById(R.id.tv5);
        pop_temp_reservation_tv6 = popView.findViewById(R.id.tv6);
        pop_temp_reservation_tv7 = popView.findViewById(R.id.tv7);
        pop_temp_reservation_tv8 = popView.findViewById(R.id.tv8);
        pop_temp_reservation_tv9 = popView.findViewById(R.id.tv9);
        pop_temp_reservation_tv10 = popView.findViewById(R.id.tv10);
        pop_temp_reservation_tv11 = popView.findViewById(R.id.tv11);
        pop_temp_reservation_tv12 = popView.findViewById(R.id.tv12);
        pop_temp_reservation_tv13 = popView.findViewById(R.id.tv13);
        pop_temp_reservation_tv14 = popView.findViewById(R.id.tv14);
        pop_temp_reservation_tv15 = popView.findViewById(R.id.tv15);
        pop_temp_reservation_tv16 = popView.findViewById(R.id.tv16);
        pop_temp_reservation_tv17 = popView.findViewById(R.id.tv17);
        pop_temp_reservation_tv18 = popView.findViewById(R.id.tv18);
        pop_temp_reservation_tv19 = popView.findViewById(R.id.tv19);
        pop_temp_reservation_tv20 = popView.findViewById(R.id.tv20);
        pop_tv_reset = popView.findViewById(R.id.tv_reset);
        pop_tv_done = popView.findViewById(R.id.tv_done);

        // Chips tv15 to tv19 are labelled with the months one to five back, as yyyy-MM.
        // getMonthAgo returns yyyy年MM月; 年 becomes "-" and 月 is removed. These labels match
        // recordDate "-1" to "-5".
        pop_temp_reservation_tv15.setText(getMonthAgo(-1).replace("年","-").replace("月",""));
        pop_temp_reservation_tv16.setText(getMonthAgo(-2).replace("年","-").replace("月",""));
        pop_temp_reservation_tv17.setText(getMonthAgo(-3).replace("年","-").replace("月",""));
        pop_temp_reservation_tv18.setText(getMonthAgo(-4).replace("年","-").replace("月",""));
        pop_temp_reservation_tv19.setText(getMonthAgo(-5).replace("年","-").replace("月",""));
        // Highlights the chip for the current detailType: tv1 "all", tv2 "zaiTu", tv3 "keYong".
        // The switch is on a String, so a null detailType would throw here.
        switch (detailType) {
            case "all":
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv1.setTextColor(Color.WHITE);

                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv2.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv3.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "zaiTu":
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv1.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv2.setTextColor(Color.WHITE);

                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv3.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "keYong":
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv1.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv2.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv3.setTextColor(Color.WHITE);

                break;
            // Any other detailType value leaves all three state chips unselected.
            default:
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv1.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv2.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv3.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
        }

        // Highlights the record-type chip: tv4 for 0, tv5 for 1, tv6 for -1. Other values leave
        // all three grey.
        switch (recordType) {
            case 0:
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv4.setTextColor(Color.WHITE);
                pop_temp_reservation_tv5.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv6.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;
            case 1:
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv4.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv5.setTextColor(Color.WHITE);
                pop_temp_reservation_tv6.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;
            case -1:
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_box_shenlan);

                pop_temp_reservation_tv4.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv5.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv6.setTextColor(Color.WHITE);
                break;
            default:
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv4.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv5.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv6.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;
        }

        //积分类型
        switch (jfType) {
            // Point-type chips: tv7 is "" (all), tv8 to tv12 are the five codes in case order, and
            // tv20 is "YSTJYSJF". Exactly one chip is blue with white text; all the others are
            // grey with black text.
            case "":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(Color.WHITE);
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "YSQDJF":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(Color.WHITE);
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "ORDERJF":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(Color.WHITE);
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "YSJFDH":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(Color.WHITE);
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "YSRZJF":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(Color.WHITE);
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "YSYQHZ":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(Color.WHITE);
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;

            case "YSTJYSJF":
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_box_shenlan);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(Color.WHITE);

                break;
            // An unrecognised jfType shows no point-type chip as selected.
            default:
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
        }



        // Month chips: tv13 is "" (all months), tv14 is "0", and tv15 to tv19 are "-1" to "-5",
        // the same offsets used for their labels.
        switch (recordDate) {
            case "":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(Color.WHITE);
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;
            case "0":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(Color.WHITE);
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                break;

            case "-1":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(Color.WHITE);
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;

            case "-2":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(Color.WHITE);
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;

            case "-3":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(Color.WHITE);
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;
            case "-4":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(Color.WHITE);
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;
            case "-5":
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_box_shenlan);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(Color.WHITE);
                break;
            default:
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                break;
        }

        // State chip listeners only set detailType and recolour their own group of three. No
        // request is sent until Done.
        pop_temp_reservation_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailType="all";
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv1.setTextColor(Color.WHITE);
                pop_temp_reservation_tv2.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv3.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });

        pop_temp_reservation_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailType="zaiTu";
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv1.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv2.setTextColor(Color.WHITE);
                pop_temp_reservation_tv3.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });

        pop_temp_reservation_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailType="keYong";
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv1.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv2.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv3.setTextColor(Color.WHITE);

            }
        });


        // recordType values: tv4 sets 0, tv5 sets 1, tv6 sets -1. These are the same values the
        // recordType switch above checks when the sheet is redrawn.
        pop_temp_reservation_tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordType = 0;
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv4.setTextColor(Color.WHITE);
                pop_temp_reservation_tv5.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv6.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });

        pop_temp_reservation_tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordType = 1;
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv4.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv5.setTextColor(Color.WHITE);
                pop_temp_reservation_tv6.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
            }
        });
        pop_temp_reservation_tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordType = -1;

                    pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_stoke_gray);
                    pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_stoke_gray);
                    pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_box_shenlan);

                pop_temp_reservation_tv4.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv5.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv6.setTextColor(Color.WHITE);
            }
        });

        //积分类型
        //ALL
        pop_temp_reservation_tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty jfType means no point-type filter. This is also the value reset and
                // deletePoints restore.
                jfType = "";
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv7.setTextColor(Color.WHITE);
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        //YSQDJF
        pop_temp_reservation_tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each point-type chip stores its code as it is. The server gets exactly this
                // string as the jfType argument of myPointsPost.
                jfType = "YSQDJF";
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv8.setTextColor(Color.WHITE);
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        //ORDERJF
        pop_temp_reservation_tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jfType = "ORDERJF";
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv9.setTextColor(Color.WHITE);
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        //YSJFDH
        pop_temp_reservation_tv10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jfType = "YSJFDH";
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv10.setTextColor(Color.WHITE);
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        //YSRZJF
        pop_temp_reservation_tv11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jfType = "YSRZJF";
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv11.setTextColor(Color.WHITE);
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });

        //YSYQHZ
        pop_temp_reservation_tv12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jfType = "YSYQHZ";
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv12.setTextColor(Color.WHITE);
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        //YSTJYSJF

        pop_temp_reservation_tv20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv20 belongs to the point-type group, not the month group, even though it is
                // numbered after the month chips. It must be recoloured together with tv7 to tv12.
                jfType = "YSTJYSJF";
                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv20.setTextColor(Color.WHITE);
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });


        //记录月份
        pop_temp_reservation_tv13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month chips store offsets as strings, not dates. The server receives
                // recordDate "" or "0" to "-5", while the visible labels come from getMonthAgo.
                recordDate = "";
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setTextColor(Color.WHITE);
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        pop_temp_reservation_tv14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" selects tv14, whose label comes from the layout and is not computed here.
                recordDate = "0";
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv14.setTextColor(Color.WHITE);
                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        pop_temp_reservation_tv15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "-1" matches the label built with getMonthAgo(-1) on tv15. The same
                // offset-to-chip mapping holds up to "-5" on tv19.
                recordDate = "-1";
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv15.setTextColor(Color.WHITE);
                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
            }
        });
        pop_temp_reservation_tv16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordDate = "-2";
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv16.setTextColor(Color.WHITE);
                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

            }
        });
        pop_temp_reservation_tv17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordDate = "-3";
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv17.setTextColor(Color.WHITE);
                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
            }
        });
        pop_temp_reservation_tv18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordDate = "-4";
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv18.setTextColor(Color.WHITE);
                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
            }
        });

        pop_temp_reservation_tv19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordDate = "-5";
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_box_shenlan);
                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv19.setTextColor(Color.WHITE);
                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
            }
        });
        //重置
        pop_tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset puts the fields back to their defaults: detailType "all" for type "all"
                // and "keYong" otherwise, all point types, record type 0 and all months. It does
                // not reload; Done is still needed.
                if (!StringUtil.isEmpty(type)&&type.equals("all")) {
                    detailType="all";
                }else{

                    detailType="keYong";
                }
                jfType = "";
                recordType = 0;
                recordDate = "";

                // After reset every chip is drawn grey, including those that now match the
                // defaults. Reopening the sheet redraws the highlight from the fields.
                pop_temp_reservation_tv1.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv2.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv3.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv4.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv5.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv6.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv7.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv8.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv9.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv10.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv11.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv12.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv13.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv14.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv15.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv16.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv17.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv18.setBackgroundResource(R.drawable.bg_stoke_gray);
                pop_temp_reservation_tv19.setBackgroundResource(R.drawable.bg_stoke_gray);

                pop_temp_reservation_tv20.setBackgroundResource(R.drawable.bg_stoke_gray);


                pop_temp_reservation_tv1.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv2.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv3.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv4.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv5.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv6.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv7.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv8.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv9.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv10.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv11.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv12.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));

                pop_temp_reservation_tv13.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv14.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv15.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv16.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv17.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv18.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv19.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));
                pop_temp_reservation_tv20.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black));


            }
        });
        // 完成
        pop_tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying the filter always starts again at page 1 with refreshType "0", so the
                // old rows and lastYearStr are cleared when the response arrives.
                pageTmpNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                // The request is started before the sheet closes. The dismiss listener then
                // restores the window alpha.
                popupWindow.dismiss();
            }
        });

        // Tapping the dim backdrop closes the sheet without reloading. Field changes made in the
        // sheet stay and apply to the next fetch of any kind.
        popView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Outside touches can dismiss the window, which also runs the alpha-restoring dismiss
        // listener below.
        popupWindow.setOutsideTouchable(true);
        // Measuring first gives the popup view a size before it is shown. A failure is only
        // logged, and the window is shown anyway.
        try {
            // 测量PopupWindow的View
            popView.measure(0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Dims the activity window while the sheet is open. This is paired with
        // backgroundAlpha(1f) in the dismiss listener.
        backgroundAlpha(0.7f);
        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Attached to the parent_ll view of this activity's layout and placed at the bottom, so
        // showAtLocation needs that view to be in the content layout.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM,0, 0);
        // Every way of closing the sheet (Done, backdrop, outside touch) ends here and restores
        // full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window. The two popups use it to dim the screen behind
     * them and restore it on dismiss.
     */
    @Override
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Values run from 0.0 (transparent) to 1.0 (opaque). This class only uses 0.7 while a
        // popup is open and 1 after it closes.
        lp.alpha = bgAlpha;  //0.0-1.0
        // The changed attributes have to be written back with setAttributes; changing lp alone has
        // no effect on the window.
        getWindow().setAttributes(lp);
    }


    /**
     * 获取前，后 n月，格式为 yyyy年MM月
     */
    private String getMonthAgo(int number) {

        // Computes the month that lies number months from now, formatted as year年month月. A
        // negative number goes back.
        Date currDate = new Date(System.currentTimeMillis());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");

        Calendar c = Calendar.getInstance();
        c.setTime(currDate);

        // Calendar.add carries over into the year, so adding -1 in January gives December of the
        // year before. Only year and month are formatted, so the day of the month does not affect
        // the label.
        c.add(Calendar.MONTH, number);

        return sdf.format(c.getTime());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the picked date as year年month月day日 for the confirmation and the delete request. This
     * is the same shape that clearPoint expects from the server's deleteTime.
     */
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Opens a year/month/day picker limited to minDate..maxDate, with nodata as the initial
     * selection. All three are "year-month-day" strings whose month is already zero-based. A
     * confirmed pick goes to showTipPopWindow with the date formatted by format1.
     */
    private void initTimeView(String title,String minDate,String maxDate,String nodata) {

        String[] dataArray = nodata.split("-");
        String[] minDataArray = minDate.split("-");
        String[] maxDataArray = maxDate.split("-");
        Calendar selectedDate = Calendar.getInstance();
        // Calendar.set takes the month as given, counting from 0, so callers must pass zero-based
        // months; clearPoint subtracts one for this reason. The other Calendar fields keep the
        // current time of day.
        selectedDate.set(Integer.parseInt(dataArray[0]),Integer.parseInt(dataArray[1]), Integer.parseInt(dataArray[2]));

        Calendar minDateCalendar = Calendar.getInstance();
        // Built the same way as the initial date, so "2018-0-1" means month 0 (January), day 1.
        minDateCalendar.set(Integer.parseInt(minDataArray[0]),Integer.parseInt(minDataArray[1]), Integer.parseInt(minDataArray[2]));
        Calendar maxDateCalendar = Calendar.getInstance();
        maxDateCalendar.set(Integer.parseInt(maxDataArray[0]),Integer.parseInt(maxDataArray[1]), Integer.parseInt(maxDataArray[2]));

        // The picker is kept in pvTime so the custom layout's buttons can reach it. The select
        // callback runs only through returnData on the sure button.
        pvTime = new TimePickerBuilder(XHThis, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The selected Date is turned back into year年month月day日 text. That string is shown
                // for confirmation and later sent as deleteTime.
                String delDate = format1.format(date);
               showTipPopWindow("确定清除积分明细？",delDate);

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText(title)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setItemVisibleCount(5)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(2.4f)
                .setTitleColor(ContextCompat.getColor(XHThis,R.color.text_black))
                .setSubmitColor(ContextCompat.getColor(XHThis, R.color.text_mainblue))
                .setCancelColor(ContextCompat.getColor(XHThis, R.color.text_gray))
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setDate(selectedDate)
                .setRangDate(minDateCalendar,maxDateCalendar)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    // The custom layout brings its own title and buttons, so the title is set on
                    // it here, and the sure/cancel behaviour is wired by hand.
                    @Override
                    public void customLayout(View v) {
                        final TextView sure =  v.findViewById(R.id.sure);
                        final TextView cancel =  v.findViewById(R.id.cancel);
                        final TextView titletv= v.findViewById(R.id.title_time);
                        titletv.setText(title);
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData runs onTimeSelect with the current wheel value, which
                                // opens the confirmation. Dismiss then closes the picker.
                                pvTime.returnData();
                                pvTime.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the picker. Nothing is sent, and the clear
                                // flow ends.
                                pvTime.dismiss();
                            }
                        });
                    }
                })
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pvTime.show(true);

    }




    /**
     * Sends the delete request for all records up to deleteTime, wrapped in the app's
     * authorization step. Success, or the NullPointerException case in onError, resets the filters
     * to their defaults and reloads page 1. Any other error shows a failure toast and leaves the
     * list as it is.
     */
    private void deletePoints(final String deleteTime) {
        // The request is built inside onGo, so BaseHttpUtils.goAuthorization controls whether and
        // when it runs. The returned null is the value onGo gives back to it.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body carries a single field, deleteTime, holding the date string exactly
                    // as format1 produced it (year年month月day日).
                    jsonObject.put("deleteTime",deleteTime);
                    // Sent as a JSON string with a UTF-8 charset, which matters because the date
                    // contains non-ASCII characters.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    // The rxSchedulerHelper and handleResult transformers are applied before the
                    // subscriber. CommonSubscriber receives the loading text and XHThis, and
                    // addSubscribe registers the subscription with the activity base class.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).deletePoints(body).compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis,true, "积分清除中...") {
                                @Override
                                public void onNext(Object baseRespose) {
                                    super.onNext(baseRespose);
                                    ViewHub.showivToast("操作成功");
                                    // The same reset as the sheet's Reset button, so the reloaded
                                    // list is not hidden by a filter the user chose earlier.
                                    if (!StringUtil.isEmpty(type)&&type.equals("all")) {
                                        detailType="all";
                                    }else{

                                        detailType="keYong";
                                    }
                                    jfType = "";
                                    recordType = 0;
                                    recordDate = "";

                                    pageTmpNum = 1;
                                    // Page 1 with refreshType "0" replaces the list, so the
                                    // deleted records disappear from view.
                                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                    // A NullPointerException reaching onError is handled exactly
                                    // like onNext: success toast, filter reset and reload. Every
                                    // other error type only shows the failure toast.
                                    if(e instanceof NullPointerException){
                                        ViewHub.showivToast("操作成功");
                                        if (!StringUtil.isEmpty(type)&&type.equals("all")) {
                                            detailType="all";
                                        }else{

                                            detailType="keYong";
                                        }
                                        jfType = "";
                                        recordType = 0;
                                        recordDate = "";

                                        pageTmpNum = 1;
                                        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                                    }else{
                                        // On failure nothing is reset or reloaded, and the filters
                                        // and list stay as they were.
                                        ViewHub.showErrorToast("操作失败");
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    // If the JSON cannot be built, the error is only logged, no request is sent
                    // and the user sees nothing.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Shows a centred confirm/cancel popup with the given message. OK closes it and calls
     * deletePoints with the date; Cancel only closes it. The window is dimmed while it is open.
     */
    private void showTipPopWindow(String content,String date) {
        // 利用layoutInflater获得View
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        PopupWindow windowPop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView tv_item_ok = layout.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = layout.findViewById(R.id.tv_item_cancel);
        TextView tv_content=layout.findViewById(R.id.tv_content);
        tv_content.setText(content);

        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the request starts, so the delete's own loading
                // indicator is not covered by it.
                windowPop.dismiss();
                deletePoints(date);
            }
        });

        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowPop.dismiss();
            }
        });

        // A translucent backdrop drawn by the popup itself, on top of the dimming from
        // backgroundAlpha.
        windowPop.setBackgroundDrawable(new ColorDrawable(0x33000000));// 半透明背景

        // Allows outside touches to close the popup, which counts as cancel: no delete is sent.
        windowPop.setOutsideTouchable(true);
        try {
            // 测量PopupWindow的View
            layout.measure(0, 0);
        } catch (Exception ex) {
        }
        // Dims the activity behind the popup. The dismiss listener below restores full opacity on
        // every way of closing it.
        backgroundAlpha(0.7f);

        // Centred on the parent_ll view, unlike the filter sheet, which is anchored at the bottom
        // of the same view.
        windowPop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        windowPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

}
