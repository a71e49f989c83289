/*
 * Lists sale-amount records in a pull-to-refresh XListView. A total taken from the launching
 * intent is shown above the list, and a bottom popup filters by name and by a start and end date.
 * Every load builds a DataGetAsyncTask and runs it on the application's executor. The task copies
 * the current page and filter fields when it is built and calls DoctorApi.saleInfoListGet in the
 * background. Back on the UI thread it replaces or extends mData4Show, switches the empty-state
 * views and enables load-more only while the API reports another page. Date fields are filled from
 * ChooseTimeActivity results, but the filter only takes effect when the popup's done button is
 * tapped.
 */
package com.elrivia.be.act.index;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CircleOrderMoneyActivity extends BaseActivity implements
        XListView.IXListViewListener {
    private XListView dataLv;

    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private TextView tvsum;
    private RelativeLayout rl_empty_tip;
    private LinearLayout rl_empty_none;
    private TextView tv_empty_tip;

    /**
     * Backing list shared with CircleDoctorAdapter; it is changed only in onPostExecute, which
     * then calls notifyDataSetChanged.
     */
    private List<SaleInfoData> mData4Show = new ArrayList<SaleInfoData>();
    CircleDoctorAdapter dataAdapter;

    /**
     * Filter values sent to the API; they change only when the popup's done button is tapped, and
     * the two dates are kept with their hyphens removed.
     */
    private String keyword = "";
    private String startDate = "";
    private String endDate = "";

    /**
     * Last page that loaded successfully; load-more asks for the page after it.
     */
    private int pageNum = 1;
    /**
     * Page the next task will request; it is copied into the task when the task is constructed, so
     * it must be set before the task is created.
     */
    private int pageTmpNum = 1;

    private String numStr = "";

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.right_tv) {
                showFilterPopWindow();
            }
        }
    };

    private int timeFlag = 0;

    /**
     * Filter values as displayed, used to refill the popup each time it is rebuilt; startTime and
     * endTime keep their hyphens, unlike startDate and endDate.
     */
    private String startTime = "";
    private String endTime = "";
    private String docterName = "";

    PopupWindow popupWindow;
    private TextView et_date_start;
    private TextView et_date_end;
    private DatePickerDialog dialog;
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_circle_doctor);
        // The extra may be absent, in which case the total line keeps its layout text.
        numStr = getIntent().getStringExtra("numStr");
        findViews();
        setViews();
        // First load with type "0", which clears the list; pageTmpNum is still 1 here.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");

    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("开单金额");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mTopRightTv = (TextView) findViewById(R.id.right_tv);

        tvsum = (TextView) findViewById(R.id.tvsum);
        if (!StringUtil.isEmpty(numStr)) {
            tvsum.setText("共 " + numStr + " 元");
        }

        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("筛选");
        mTopRightTv.setOnClickListener(onClick);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (LinearLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有数据哦～");

    }

    private void setViews() {
        dataAdapter = new CircleDoctorAdapter(CircleOrderMoneyActivity.this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Load-more starts off and is switched on by onPostExecute once the API reports a next
        // page.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);

    }

    /**
     * Ends both pull indicators after every finished task, whether it succeeded or not, and stamps
     * the refresh time.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh goes back to page 1 with the current filters and type "0", so the list
        // is replaced, not appended to.
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
                .getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last successful one, with type "2", which appends. Example:
        // pageNum 3 gives pageTmpNum 4; if that request fails, pageNum stays 3, so the next pull
        // retries page 4.
        pageTmpNum = pageNum + 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    /**
     * Builds a fresh popup on each call and prefills its fields from startTime, endTime and
     * docterName, so earlier choices survive reopening.
     */
    private void showFilterPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_circle_right, null);
        popupWindow =  new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        et_date_start = (TextView) view.findViewById(R.id.et_date_start);
        et_date_end = (TextView) view.findViewById(R.id.et_date_end);
       final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        if(!StringUtil.isEmpty(startTime)){
            et_date_start.setText(startTime);
        }
        if(!StringUtil.isEmpty(endTime)){
            et_date_end.setText(endTime);
        }
        if(!StringUtil.isEmpty(docterName)){
            et_name.setText(docterName);
            et_name.setSelection(et_name.getText().toString().length());
        }
        TextView view1 = (TextView) view.findViewById(R.id.tv_done);
        TextView tv_reset = (TextView) view.findViewById(R.id.tv_reset);


        // Reset clears the fields and the remembered display values, but not keyword, startDate or
        // endDate, so the list keeps its current filter until done is tapped.
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_date_start.setText("");
                et_date_end.setText("");
                et_name.setText("");
                startTime = "";
                endTime = "";
                docterName = "";
            }
        });


        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

        et_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
                intent.putExtra("ishide", true);
                // Passes the current start value to the picker; the choice comes back in
                // onActivityResult with request code 1, and the end picker below uses code 2.
                intent.putExtra("currentDate", startTime);
                startActivityForResult(intent, 1);

            }
        });

        et_date_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
                intent.putExtra("ishide", true);
                intent.putExtra("currentDate", endTime);
                startActivityForResult(intent, 2);

            }
        });
        // Done commits the popup: the name becomes the keyword, the dates are sent with every
        // hyphen removed, and the shown values are remembered for the next popup.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                keyword = et_name.getText().toString();
                startDate = et_date_start.getText().toString().replace("-", "");
                endDate = et_date_end.getText().toString().replace("-", "");

                startTime = et_date_start.getText().toString();
                endTime = et_date_end.getText().toString();
                docterName = et_name.getText().toString();
                // a new filter starts again from the first page
                pageTmpNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
            }
        });

        // Translucent black background, with touches outside the popup allowed to close it.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        try {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception ignored) {
        }
        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity however the popup closes.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) this.findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        //当弹出Popupwindow时，背景变半透明
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only writes the picked text into the popup field; startTime, endTime and the request
        // filter update later, when done is tapped. A missing data intent leaves the field blank.
        if (resultCode == Activity.RESULT_OK) {
            String time = "";
            if(data != null){
                time = data.getStringExtra("time");
            }
            switch (requestCode) {
                case 1:
                    et_date_start.setText(time);

                    break;

                case 2:
                    et_date_end.setText(time);

                    break;

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An AsyncTask instance can run only once, so every load constructs a new task.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        int refreshType = 0;
        /**
         * Field initializers run when the task is constructed on the UI thread, freezing page and
         * filters for this request even if the user changes them before it finishes.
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
        protected String doInBackground(String... params) {
            // Load type from the caller: "0" and "1" clear the list before results are added, and
            // any other value, such as "2", appends.
            refreshType = Integer.valueOf(params[0]);

            // Uses the page and filter values copied when the task was created.
            return restApi.saleInfoListGet(taskPage, taskKeyword, taskStartDate, taskEndDate);

        }

        @Override
        protected void onPostExecute(String result) {
            onLoad();

            // DoctorApi signals success with this exact string; any other result is shown as a
            // toast and the list is left unchanged.
            if (result.equals("Request Success")) {
                List<SaleInfoData> data = restApi.getSaleInfoList();
                // pageNum advances only on success, so a failed page is requested again on the
                // next load-more.
                pageNum = taskPage;
                if (refreshType == 0 || refreshType == 1) {
                    mData4Show.clear();
                }

                if (data != null && data.size() > 0) {
                    mData4Show.addAll(data);
                }

                // rl_empty_tip is the empty-state notice and shows only when no rows are held;
                // rl_empty_none is shown otherwise.
                if (mData4Show.size() > 0) {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                } else {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("暂时还没有数据哦～");
                }

                // Pull-to-load stays enabled only while the API reports more pages, so reaching
                // the last page turns it off.
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }


            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
