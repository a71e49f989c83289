/*
 * Shows a paged, pull-to-refresh list of SaleInfoData that DoctorApi loads, with a popup filter
 * for a date range and a name. The popup sends date picks to ChooseTimeActivity and reads them
 * back in onActivityResult. Done copies the popup values into the request filters and starts a
 * page-1 load. Each DataGetAsyncTask copies the page and filters when it is created, fetches off
 * the main thread, then on the main thread replaces or appends rows in mData4Show, which the
 * adapter shares. Filters must therefore be set before a task is constructed, or that request will
 * not see them.
 */
package com.elrivia.be.act.index;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.act.index.circle.CircleDoctorAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.SaleInfoData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CircleDoctorActivity extends BaseActivity implements XListView.IXListViewListener{
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private TextView tvsum;
    private XListView dataLv;
    private Calendar calendar;
    private List<SaleInfoData> mData4Show = new ArrayList<SaleInfoData>();
    CircleDoctorAdapter dataAdapter;
    private String keyword="";
    private String startDate="";
    private String endDate="";
    /**
     * pageNum is the last page that loaded successfully. pageTmpNum is the page the next task will
     * request.
     */
    private int  pageNum = 1;
    private int pageTmpNum = 1;
    private String numStr="";

    private RelativeLayout rl_empty_tip;
    private LinearLayout rl_empty_none;
    private TextView tv_empty_tip;
    private TextView et_date_start;
    private TextView et_date_end;
    private DatePickerDialog dialog;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    CircleDoctorActivity.this.finish();
                    break;
                case R.id.right_tv:
                    showFilterPopWindow();
                    break;
                default:
                    break;

            }

        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_circle_doctor);
        // This count is only shown in the header when the intent supplies a non-empty value.
        // Otherwise the header keeps its layout text.
        numStr = getIntent().getStringExtra("numStr");
        findViews();
        setViews();
        DataGetAsyncTask asyncTask = new DataGetAsyncTask();
        asyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    private void findViews() {
        final TextView mTopTitleTv = ((TextView) findViewById(R.id.title_tv));
        mTopTitleTv.setText("扩展医生");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(this.onClick);
        mTopRightTv = ((TextView) findViewById(R.id.right_tv));
        tvsum = ((TextView) findViewById(R.id.tvsum));
        if (!StringUtil.isEmpty(numStr)){
            tvsum.setText("共 "+numStr+" 位扩展医生");
        }
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("筛选");
        mTopRightTv.setOnClickListener(this.onClick);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        rl_empty_tip = (RelativeLayout) this.findViewById(R.id.rl_empty_tip);
        rl_empty_none = (LinearLayout) this.findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) this.findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有数据哦～");

    }

    private void setViews() {
        dataAdapter =  new CircleDoctorAdapter(
                this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Load-more starts disabled and is turned on only after a response reports another page,
        // so the list cannot ask for page 2 before page 1 has arrived.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);

    }

    /**
     * Runs for every response, success or failure, so neither the refresh nor the load-more
     * spinner is left running.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // Type "0" clears the list before new rows go in, so a refresh replaces the data rather
        // than adding to it.
        this.pageTmpNum = 1;
        DataGetAsyncTask asyncTask = new DataGetAsyncTask();
        asyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Builds on the last successful page. For example, after page 3 loads, pageNum is 3 and
        // this asks for 4 with type "2", which appends. A failed request leaves pageNum as it was,
        // so the next pull asks for the same page again.
        this.pageTmpNum = pageNum + 1;
        DataGetAsyncTask asyncTask = new DataGetAsyncTask();
        asyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    PopupWindow popupWindow;
    /**
     * 选择筛选条件
     */
    private void showFilterPopWindow() {
        // A new popup is built on every open. Its fields are refilled from startTime, endTime and
        // docterName, which hold the display values from the last Done.
        View popupView = LayoutInflater.from(CircleDoctorActivity.this).inflate(R.layout.pop_circle_right, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        et_date_start=(TextView)popupView.findViewById(R.id.et_date_start);
        et_date_end=(TextView)popupView.findViewById(R.id.et_date_end);
        final EditText  et_name = (EditText)popupView.findViewById(R.id.et_name);
        if (!StringUtil.isEmpty(startTime)){
            et_date_start.setText(startTime);
        }
        if (!StringUtil.isEmpty(endTime)){
            et_date_end.setText(endTime);
        }
        if (!StringUtil.isEmpty(docterName)){
            et_name.setText(docterName);
            // Moves the cursor to the end of the refilled name so typing continues after it.
            Editable etext = et_name.getText();
            int position = etext.toString().length();
            Selection.setSelection(etext, position);
        }

        TextView tvDone = (TextView) popupView.findViewById(R.id.tv_done);
        TextView tvReset = (TextView) popupView.findViewById(R.id.tv_reset);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the popup and the stored display values but starts no request.
                // keyword, startDate and endDate keep their old values until Done is pressed.
                CircleDoctorActivity.this.et_date_start.setText("");
                CircleDoctorActivity.this.et_date_end.setText("");
                et_name.setText("");
                CircleDoctorActivity.this.startTime = "";
                CircleDoctorActivity.this.endTime = "";
                CircleDoctorActivity.this.docterName = "";
            }
        });
        // The dimmed area outside the panel closes the popup without applying any changes.
        popupView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        et_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleDoctorActivity.this, ChooseTimeActivity.class);
                intent.putExtra("ishide",true);
                intent.putExtra("currentDate",startTime);
                // Request codes 1 and 2 tell onActivityResult which field the chosen date goes
                // into.
                startActivityForResult(intent, 1);
            }
        });
        et_date_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleDoctorActivity.this, ChooseTimeActivity.class);
                intent.putExtra("ishide",true);
                intent.putExtra("currentDate",endTime);
                startActivityForResult(intent, 2);
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                //赋值  请求数据
                keyword = et_name.getText().toString();
                // The request uses the dates with dashes removed, so a value shown as YYYY-MM-DD
                // is sent as YYYYMMDD. The dashed form is kept in startTime and endTime to refill
                // the popup.
                startDate = et_date_start.getText().toString().replace("-","");
                endDate = et_date_end.getText().toString().replace("-","");

                startTime = et_date_start.getText().toString();
                endTime = et_date_end.getText().toString();
                docterName = et_name.getText().toString();

                // The filters are assigned before the task is constructed, because the task copies
                // them in its field initialisers. Starting from page 1 with type "0" replaces the
                // current list.
                pageTmpNum = 1;
                DataGetAsyncTask asyncTask = new DataGetAsyncTask();
                asyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");

            }
        });

        ColorDrawable cd = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        try {
            popupView.measure(0, 0);
        } catch (Exception e) {
        }
        // Dims the activity window while the popup shows. The dismiss listener sets it back to
        // fully opaque however the popup closes.
        backgroundAlpha(0.7f); //0.0-1.0
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置Activity透明度：1.0为完全不透明，0.0为完全透明
                backgroundAlpha(1f);
            }
        });
    }
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    private String startTime = "";
    private String endTime = "";
    private String docterName = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the popup text views are updated here. The stored values change only when Done
        // reads them, and null data writes an empty string into the field.
        if (resultCode == RESULT_OK) {
            String date = "";
            if (data!=null)
                date = data.getStringExtra("time");
            if (requestCode == 1){
                et_date_start.setText(date);
            }
            else if (requestCode == 2){
                et_date_end.setText(date);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        int refreshType =0;
        /**
         * These initialisers run on the UI thread when the task is created. That fixes the request
         * to that moment's page and filters, even if the fields change before doInBackground runs.
         */
        private final int taskPage = pageTmpNum;
        private final String taskKeyword = keyword;
        private final String taskStartDate = startDate;
        private final String taskEndDate = endDate;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The string argument chooses how rows are merged: "0" or "1" replaces them and "2"
            // appends.
            refreshType = Integer.valueOf(arg0[0]);
            // Runs off the main thread with the page and filter values copied when the task was
            // created.
            return restApi.saleInfoListGet(taskPage,taskKeyword,taskStartDate,taskEndDate);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoad();
            // Only this exact string counts as success. Any other result is shown to the user as a
            // toast, and the list and paging state are left unchanged.
            if(result.equals("Request Success")){
                final List<SaleInfoData> data = restApi.getSaleInfoList();
                // The page is recorded only after success, so onLoadMore always goes one page past
                // the last data actually received.
                pageNum = taskPage;
                //0 1/刷新，2加载更多
                if(refreshType == 0 || refreshType == 1){
                    mData4Show.clear();
                }
                if(data!=null &&data.size() > 0){
                    mData4Show.addAll(data);
                }
                // The empty tip appears only when the merged list has no rows at all. An empty
                // load-more page therefore keeps the existing rows visible.
                if(mData4Show.size() > 0 ){
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }else{
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("暂时还没有数据哦～");
                }
                if(restApi.hasNextPage()){
                    dataLv.setPullLoadEnable(true);
                }else{
                    dataLv.setPullLoadEnable(false);
                }

                // The adapter was given mData4Show itself, so this notify is what makes it redraw
                // the rows after the list is cleared or appended.
                if(dataAdapter!=null){
                    dataAdapter.notifyDataSetChanged();
                }
            }else{
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
