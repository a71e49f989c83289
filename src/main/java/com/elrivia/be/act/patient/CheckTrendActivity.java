/*
 * Shows trend lines of check values for the user and check type passed in the launching Intent. On
 * create, a background task fetches the check items and copies them into the shared
 * BWApplication.chkTypeList, the static grid list and selectHm, then posts a trend request for
 * those item codes. The trend reply is applied on the UI thread only if it answers the newest
 * request, and it builds one chart line and one color legend entry per item. Removing a grid item,
 * returning from the filter screen and the expand toggle all rebuild the grid from chkTypeList,
 * and the first two also request fresh trend data.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.adapter.ChartViewAdpater;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.model.CTBean;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.ChkTypeItem;
import com.elrivia.be.presenter.data.TrendData;
import com.elrivia.be.widget.LineChartView;
import com.elrivia.be.xclcharts.chart.LineData;
import com.elrivia.be.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTrendActivity extends BaseActivity {

    /**
     * True while the item grid is collapsed to its first rows; refreshGridView reads it to choose
     * collapse() or expand().
     */
    private boolean mIsShrink = true;
    /**
     * Number of grid rows shown when collapsed; collapse() sets it to 1 for four or fewer items
     * and to 2 otherwise.
     */
    private static int SHOWED_LINES = 2;
    private static final int NUM_COLUMNS = 4;
    /**
     * Request code for the filter screen; onActivityResult reacts only to this code with
     * RESULT_OK.
     */
    private static final int FILTER_RESULT = 2001;
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private TextView tv_empty_tip;
    private RelativeLayout rl_empty_tip;
    private RelativeLayout rl_ChartView;
    private ScrollView sv_content;
    private ImageView tv_expand;
    private GridView gv_items;
    private GridView gv_items_chart;
    private BaseAdapter mAdapter;
    private TrendData itemData;
    /**
     * Incremented by each new DataPostAsyncTask so that a reply is applied only if no newer
     * request was started after it.
     */
    private int trendRequestSeq;

    /**
     * Items the filter grid shows, always a prefix of BWApplication.chkTypeList (all of it when
     * expanded), so a grid position is also an index into chkTypeList. It is static, so every
     * instance of the activity shares it.
     */
    public static List<ChkTypeItem> mDataItemList = new ArrayList<ChkTypeItem>();
    /**
     * Keyed by chk_demo_id with empty values; rebuilt whenever the item list changes.
     */
    public static HashMap<String,String> selectHm = new HashMap<>();

    //趋势图相关
    private LineChartView lineChartView;
    private ChartViewAdpater chartViewAdpater;
    /**
     * Sample values that refreshChartUI overwrites once trend data arrives.
     */
    String[] dateXX = new String[]{"5-23" ,"5-22", "6-22", "5-23"};
    String[] name ;
    double[] dateYY = new double[]{0 ,5,10, 15, 20};
    double[][] dataValue = new double[][]{{0 ,5, 8, 10},{3 ,6, 12, 16} , {5, 12, 16, 6}} ;
    LinkedList<LineData> chartData = new LinkedList<LineData>();
    /**
     * Y-axis top and step passed to the chart; refreshChartUI replaces these defaults with a scale
     * chosen from the largest value.
     */
    double AxisMax = 100;
    double AxisSteps = 10;

    /**
     * Legend entries, one per chart line in the same order and with the same color string.
     */
    List<CTBean> ctBeanList = new ArrayList<>();

    private String userId;//用户id
    private String chk_type_id;//检测类型id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_check_trend);
        userId = getIntent().getStringExtra("userId");
        chk_type_id = getIntent().getStringExtra("chk_type_id");
        rl_ChartView = (RelativeLayout) findViewById(R.id.rl_ChartView);
        lineChartView = (LineChartView) findViewById(R.id.line_chart_view);

        // The chart takes 95% of screen width and 70% of height, e.g. a 1000x2000 screen gives a
        // 950x1400 chart centred in its parent.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        w = (int) (w * 0.95);
        h = (int) (h * 0.7);

        RelativeLayout.LayoutParams lineChartViewRl = new RelativeLayout.LayoutParams(w , h);
        lineChartViewRl.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineChartView.setLayoutParams(lineChartViewRl);

        gv_items_chart = (GridView) findViewById(R.id.gv_items_chart);
        // Grid that shows the color legend built from ctBeanList.
        chartViewAdpater = new ChartViewAdpater(XHThis);
        gv_items_chart.setAdapter(chartViewAdpater);

        findViews();
        setViews();

        initLineChart();//初始化

        // Loads the check item list off the main thread; grid setup and the first trend request
        // continue in DataGetAsyncTask.onPostExecute.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView title = ((TextView) findViewById(R.id.title_tv));
        title.setText("趋势图");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("筛选");
        mTopRightTv.setOnClickListener(onClick);

        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        tv_expand = (ImageView) findViewById(R.id.tv_expand);
        tv_expand.setImageResource(R.drawable.iv_ct_down);
        gv_items = (GridView) findViewById(R.id.gv_items);
    }

    private void setViews() {
        tv_expand.setOnClickListener(onClick);
        mAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mDataItemList.size();
            }

            @Override
            public Object getItem(int position) {
                return mDataItemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // A new row view is inflated on every call; convertView is never reused.
                convertView = LayoutInflater.from(CheckTrendActivity.this).inflate(
                        R.layout.item_check_trend_filter, null);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText("" + mDataItemList.get(position).getChk_item());

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The shown list has one entry only when chkTypeList has one, so the last
                        // remaining item cannot be removed and a tip is shown instead.
                        if (mDataItemList.size() == 1) {
                            showReasonTipPopWindow("最少不能低于一个指标，请添加其他指标后再进行删除！");
                        } else {
                            removeItem(position);
                        }
                    }
                });
                return convertView;
            }

        };
        gv_items.setAdapter(mAdapter);
        setListViewHeightBasedOnChildren(gv_items);
    }

    private void refreshChartUI(){
        // With no dates there is nothing to plot, so the empty tip replaces the content and the
        // chart is left unchanged.
        if(itemData != null && itemData.getDateList() != null && itemData.getDateList().size() != 0) {
            rl_empty_tip.setVisibility(View.GONE);
            sv_content.setVisibility(View.VISIBLE);
        }else{
            rl_empty_tip.setVisibility(View.VISIBLE);
            tv_empty_tip.setText("暂无指标趋势图");
            sv_content.setVisibility(View.GONE);
            return;
        }

        final LinkedList<String> mlabels = new LinkedList<String>();
        if(itemData != null && itemData.getDateList() != null && itemData.getDateList().size() > 0){
            dateXX = new String[itemData.getDateList().size()];
            for(int dateIndex = 0; dateIndex < itemData.getDateList().size(); dateIndex++){
                String datePoint = itemData.getDateList().get(dateIndex);
                // Values longer than 9 characters lose their first five, so a yyyy-MM-dd value
                // becomes MM-dd.
                if(datePoint.length() > 9){
                    datePoint = datePoint.substring(5);
                }
                // dateXX keeps a space-padded copy, while the unpadded mlabels are what the chart
                // receives.
                dateXX[dateIndex] = datePoint  + "         ";
                mlabels.add(datePoint);
            }
        }
        if(itemData != null && itemData.getItemList() != null && itemData.getItemList().size() > 0){
            // One row per selected item in chkTypeList order and one column per date; Java fills
            // it with zeros, so an item with no matching trend entry plots as a flat zero line.
            dataValue = new double[BWApplication.chkTypeList.size()][itemData.getDateList().size()];
            double maxDataValue = 0;
            name = new String[BWApplication.chkTypeList.size()];
            for(int dataIndex = 0; dataIndex < BWApplication.chkTypeList.size(); dataIndex++){
                String chkDemoCode = BWApplication.chkTypeList.get(dataIndex).getChk_item_code();
                name[dataIndex] = BWApplication.chkTypeList.get(dataIndex).getChk_item();
                for(int demoIndex = 0; demoIndex < itemData.getItemList().size(); demoIndex++){
                    TrendData demoData = itemData.getItemList().get(demoIndex);
                    // A trend entry is matched to an item by comparing its demo name with the item
                    // code; the row index stays the item's position, keeping lines aligned with
                    // legend names.
                    if(demoData.getChk_demo_name().equals(chkDemoCode)){
                        if(demoData != null && demoData.getChk_value_list() != null  && demoData.getChk_value_list().size() > 0){
                            for(int demoItemIndex = 0; demoItemIndex < demoData.getChk_value_list().size(); demoItemIndex++){
                                dataValue[dataIndex][demoItemIndex] = demoData.getChk_value_list().get(demoItemIndex);
                                // maxDataValue starts at 0 and keeps the largest value across all
                                // items and dates; it drives the axis scale below.
                                if(demoData.getChk_value_list().get(demoItemIndex) > maxDataValue){
                                    maxDataValue = demoData.getChk_value_list().get(demoItemIndex);
                                }
                            }
                        }else{
                            dataValue[dataIndex][0] = 0;
                        }

                    }
                }
            }

            // Picks the axis from the largest value, e.g. 75 falls in the 50–100 band and gives a
            // top of 120 with step 30. A maximum of 1 or less, including all zeros, gives 1.2 with
            // step 0.2.
            if(maxDataValue >= 200){
                AxisMax = 600;
                AxisSteps = 100;
                dateYY = new double[]{0, 100, 200, 300, 400, 500, 600};
            }else if(maxDataValue >= 100 && maxDataValue < 200){
                AxisMax = 240;
                AxisSteps = 40;
                dateYY = new double[]{0, 40, 80, 120, 160, 200, 240};
            }else if(maxDataValue >= 50 && maxDataValue < 100){
                AxisMax = 120;
                AxisSteps = 30;
                dateYY = new double[]{0, 30, 40, 60, 80, 100, 120};
            }else if(maxDataValue >= 10 && maxDataValue < 50){
                AxisMax = 60;
                AxisSteps = 10;
                dateYY = new double[]{0, 10, 20, 30, 40 , 50, 60};
            }else if(maxDataValue > 1 && maxDataValue < 10){
                AxisMax = 12;
                AxisSteps = 2;
                dateYY = new double[]{0, 2, 4, 6, 8 , 10 , 12};
            }else{
                AxisMax = 1.2;
                AxisSteps = 0.2;
                dateYY = new double[]{0, 0.2, 0.4, 0.6, 0.8, 1 , 1.2};
            }

            // Both lists are cleared so that a repeated refresh replaces the lines and legend
            // instead of appending to them.
            ctBeanList.clear();
            chartData.clear();
            for(int dataIndex = 0; dataIndex < dataValue.length; dataIndex++){
                double[] ddata =  dataValue[dataIndex];
                LinkedList<Double> linkddata = new LinkedList<Double>();
                for (double d : ddata)
                    linkddata.add(d);

                // Each line draws one of eight colors at random on every refresh, so two lines can
                // get the same color and colors change between refreshes.
                final String color = getRandomColor();
                String itemName = "";
                if(name[dataIndex] != null){
                    itemName = name[dataIndex];
                }
                CTBean ctBean = new CTBean();
                ctBean.setColor(color);
                ctBean.setName(itemName);
                ctBeanList.add(ctBean);

                // The same color string goes to the legend bean and the chart line so that they
                // match.
                LineData data = new LineData(itemName, linkddata, Color.parseColor(color));

                data.setDotStyle(XEnum.DotStyle.DOT);
                data.setDotRadius(15);
                chartData.add(data);
            }
        }

        // refreshChartUI is called from a UI-thread runnable, so this block runs straight away and
        // pushes the legend and the line data together.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(chartViewAdpater != null){
                    chartViewAdpater.setData(ctBeanList);
                    chartViewAdpater.notifyDataSetChanged();
                }
                lineChartView.setAllDtatNorify(mlabels, chartData, AxisMax, AxisSteps);
            }
        });
    }

    /**
     * Rebuilds chkTypeList without the item at position, which is valid as an index there because
     * the grid shows a prefix of chkTypeList. The grid is then re-trimmed and the chart
     * re-requested for the remaining items.
     */
    private void removeItem(int position){
        mDataItemList.clear();
        selectHm.clear();
        for(int i = 0; i < BWApplication.chkTypeList.size(); i++){
            if(i != position){
                mDataItemList.add(BWApplication.chkTypeList.get(i));
                selectHm.put(BWApplication.chkTypeList.get(i).getChk_demo_id(), "");
            }
        }

        BWApplication.chkTypeList.clear();
        BWApplication.chkTypeList.addAll(mDataItemList);
        mAdapter.notifyDataSetChanged();
        refreshGridView();
        requestData();
    }

    /**
     * Called after the filter screen returns; it copies whatever chkTypeList now holds into the
     * grid list and selectHm, then refreshes the grid and the trend data.
     */
    private void filterDataBack(){
        mDataItemList.clear();
        selectHm.clear();
        for(int i = 0; i < BWApplication.chkTypeList.size(); i++){
            mDataItemList.add(BWApplication.chkTypeList.get(i));
            selectHm.put(BWApplication.chkTypeList.get(i).getChk_demo_id(), "");
        }
        mAdapter.notifyDataSetChanged();
        refreshGridView();
        requestData();
    }

    /**
     * Applies mIsShrink: collapse() trims the grid list and shows the down arrow, expand()
     * restores every item and shows the up arrow.
     */
    private void refreshGridView(){
        if (mIsShrink) {
            tv_expand.setImageResource(R.drawable.iv_ct_down);
            collapse();
        } else {
            tv_expand.setImageResource(R.drawable.iv_ct_up);
            expand();
        }

        setListViewHeightBasedOnChildren(gv_items);
    }

    /**
     * Sends mid, chk_type_id and the codes of every item in chkTypeList as a JSON array;
     * concatenating with "" turns a null code into the text "null".
     */
    private void requestData(){
        JSONObject params = new JSONObject();
        try {
            params.put("mid", userId);
            params.put("chk_type_id", chk_type_id);
            JSONArray itemJa = new JSONArray();
            for(int i = 0; i < BWApplication.chkTypeList.size(); i++){
                itemJa.put( "" + BWApplication.chkTypeList.get(i).getChk_item_code());
            }
            params.put("chk_demo_items", itemJa);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Constructing the task bumps trendRequestSeq, so any reply still pending from an earlier
        // call will be dropped.
        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),params.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen or another request code leaves the items and the chart as they
        // were.
        if(resultCode == RESULT_OK && requestCode == FILTER_RESULT){
            filterDataBack();
        }

    }

    // 展开
    private void expand() {
        // Shows every item in chkTypeList and marks the grid as expanded.
        mDataItemList.clear();
        mDataItemList.addAll(BWApplication.chkTypeList);
        mAdapter.notifyDataSetChanged();
        mIsShrink = false;
    }

    // 收起
    private void collapse() {
        // Shows at most SHOWED_LINES rows of NUM_COLUMNS items: 3 items give one row with all 3, 6
        // items give two rows with all 6, and 10 items show only the first 8.
        mDataItemList.clear();
        SHOWED_LINES = 2;
        if (BWApplication.chkTypeList.size() <= NUM_COLUMNS) {
            SHOWED_LINES = 1;
        }
        if(BWApplication.chkTypeList.size() <= (SHOWED_LINES * NUM_COLUMNS)){
            mDataItemList.addAll(BWApplication.chkTypeList);
        }else {

            for (int i = 0; i < (SHOWED_LINES * NUM_COLUMNS); i++) {
                mDataItemList.add(BWApplication.chkTypeList.get(i));
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mIsShrink = true;
    }

    protected void setListViewHeightBasedOnChildren(GridView listView) {

    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Sets the window alpha; the tip popup dims the activity to 0.7 while open and restores 1
        // on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The back icon closes the screen, the filter label opens CheckTargetActivity for a
            // result, and the arrow toggles between collapsed and expanded grid.
            switch (v.getId()) {
                case R.id.left_iv:
                    CheckTrendActivity.this.finish();
                    break;
                case R.id.right_tv:
                    Intent intent = new Intent(CheckTrendActivity.this, CheckTargetActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("chk_type_id", chk_type_id);
                    startActivityForResult(intent , FILTER_RESULT);
                    break;
                case R.id.tv_expand:
                    mIsShrink = !mIsShrink;
                    refreshGridView();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Shows a centred tip with only a close button; the title and OK button are hidden.
     */
    private void showReasonTipPopWindow(String tip){
        View view;
        view = LayoutInflater.from(CheckTrendActivity.this).inflate(R.layout.pop_common_dlg, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView ok_tv = (TextView) view.findViewById(R.id.tv_item_ok);
        TextView cancel_tv = (TextView) view.findViewById(R.id.tv_item_cancel);
        TextView title_tv = (TextView) view.findViewById(R.id.tv_title);
        TextView content_tv = (TextView) view.findViewById(R.id.tv_content);


        title_tv.setVisibility(View.GONE);
        ok_tv.setVisibility(View.GONE);
        cancel_tv.setText("关闭");
        content_tv.setText("" + tip);

        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        try {
            // Any exception from measuring the content view is ignored so that the popup still
            // opens.
            view.measure(0, 0);
        } catch (Exception e) {
        }

        // The window is dimmed before showing, and the dismiss listener below brings it back
        // whether the popup closes by the button or by an outside touch.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
    }
    //获取随机颜色
    private String getRandomColor(){
        Random random = new Random();
        // nextInt(8) returns 0 to 7, which matches the eight entries of colorArr.
        return colorArr[random.nextInt(8)];
    }

    String[] colorArr = new String[]{
            "#C28264", "#5191F0", "#4CB018","#FF8F00","#FF6149","#36EFFF", "#B865FF" , "#4D05DE"
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void getAxisValuePoints() {

    }

    private void initLineChart() {

    }

    /**
     * Fetches the check items for chk_type_id in the background; onPostExecute then runs on the UI
     * thread, so it can update views directly.
     */
    private class DataGetAsyncTask extends AsyncTask<String,String,String> {
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params){

            return restApi.chkDemoItemsGet(chk_type_id);
        }

        @Override
        protected void onPostExecute(String result) {

            // Success is signalled only by this exact text; any other result is shown to the user
            // as a toast.
            if(result.equals("Request Success")){
                List<ChkTypeItem> getList = restApi.getChkDemoList();
                if(getList != null && getList.size() > 0){
                    rl_empty_tip.setVisibility(View.GONE);
                    // The fetched items become the shared selection, and refreshGridView then
                    // trims the displayed list to match mIsShrink before the trend request is
                    // sent.
                    BWApplication.chkTypeList.clear();
                    BWApplication.chkTypeList.addAll(getList);
                    mDataItemList.clear();
                    mDataItemList.addAll(getList);
                    for(int i = 0; i < mDataItemList.size(); i++){
                        selectHm.put(mDataItemList.get(i).getChk_demo_id(), "");
                    }
                    refreshGridView();
                    requestData();
                }else{
                    // With no items, no trend request is sent and only the empty tip is shown.
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("暂无趋势图数据指标");
                }

            }else{
                Toast.makeText(BWApplication.getInstance(),result,Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Posts the trend request; it posts its own UI updates from doInBackground, so onPostExecute
     * adds nothing.
     */
    private class DataPostAsyncTask extends AsyncTask<String,String,String> {
        PatientApi restApi = new PatientApi();
        /**
         * Captured when requestData builds the task, on the UI thread, so every task holds a
         * distinct number.
         */
        final int seq = ++trendRequestSeq;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params){
            // Runs the network call on the executor thread; the parsed trend data is then read
            // from the same PatientApi instance.
            final String result = restApi.chkTrendPost(params[0]);
            final TrendData data = restApi.getTrendData();

            if(result.equals("Request Success")){
                if(data != null){
                    // Views may only change on the main thread, so the result is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A newer request has been started since this one, so its older reply
                            // is dropped to keep a stale chart from overwriting newer data.
                            if(seq != trendRequestSeq){
                                return;
                            }
                            itemData = data;
                            refreshChartUI();
                        }
                    });
                }
            }else{
                // On failure the chart is left as it was and the result text is shown as a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(XHThis,result,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

    }
}
