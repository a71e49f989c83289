/*
 * Lists patient evaluations fetched page by page from DoctorApi with pull-to-refresh, and shows a
 * reward detail popup when a row's reward badge is tapped. onCreate and onRefresh set pageTmpNum
 * and run a DataGetAsyncTask that calls evaluatesGet on the application executor. Its
 * onPostExecute refills mData4Show, the list shared with ReplyListAdapter. The adapter calls back
 * into showRewardDlg with an evaluation id, and a DataRewardGetAsyncTask fetches the reward detail
 * behind a loading dialog. showRewardPopWindow then inflates a full-screen popup and dims the
 * window until it is dismissed.
 */
package com.elrivia.be.act.index;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.EvaluateData;
import com.elrivia.be.presenter.data.RewardData;
import com.elrivia.be.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/****
 * 回复列表
 */
public class ReplyListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Built in setViews over mData4Show; its rows call showRewardDlg on this activity.
     */
    ReplyListAdapter dataAdapter;
    private XListView dataLv;
    private ImageView mTopLeftIv;

    private List<EvaluateData> mData4Show = new ArrayList<>();
    private int pageNum = 1; //初始化当前分页
    /**
     * Page the next task requests; each task copies it at construction, while pageNum keeps the
     * last page that loaded successfully.
     */
    private int pageTmpNum = pageNum; //初始化当前分页tmp

    //“没有数据”提示
    private RelativeLayout rl_empty_tip;
    private RelativeLayout rl_empty_none;
    private TextView tv_empty_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_index_replys);
        findViews();
        setViews();
        DataGetAsyncTask task = new DataGetAsyncTask();
        // Initial load of page 1 with type "0".
        task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("患者评价");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = (XListView) findViewById(R.id.data_xlv);
    }

    private void setViews() {
        dataAdapter = new ReplyListAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        //上拉加载关闭
        dataLv.setPullLoadEnable(false);
        //刷新打开
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
    }


    /**
     * Called first in every onPostExecute, so the refresh header stops even when the request
     * fails.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }


    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1.
        pageTmpNum = 1;
        DataGetAsyncTask task = new DataGetAsyncTask();
        task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that loaded; pageNum advances only when that
        // response succeeds.
        pageTmpNum = pageNum + 1;
        DataGetAsyncTask task = new DataGetAsyncTask();
        task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            }
        }
    };

    //获取数据
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        /**
         * Nothing in this task assigns it after initialisation, so it stays 0 and the switch below
         * clears mData4Show before each successful page is added, whatever argument execute was
         * given.
         */
        int refreshType = 0;// 0：刷新，2：加载
        /**
         * Taken from pageTmpNum when the task object is created, not when it runs.
         */
        int requestPage = pageTmpNum;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... str) {
            return restApi.evaluatesGet(requestPage);
        }

        @Override
        protected void onPostExecute(String response) {
            onLoad();
            if (response.equals("Request Success")) {
                List<EvaluateData> DataList = restApi.getEvaluateList();
                pageNum = requestPage;
                switch (refreshType) {
                    case 0:// 0：刷新
                    case 1:
                        mData4Show.clear();
                        break;
                    case 2:// 2：加载
                        break;
                }
                // A null or empty result adds nothing, which leaves the list empty after the clear
                // and shows the "暂无评价信息" tip.
                if (DataList != null && DataList.size() > 0) {
                    mData4Show.addAll(DataList);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }

                //空数据提示
                if (mData4Show.size() == 0) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("暂无评价信息");
                } else {
                    // When rows are present, the tip is hidden and rl_empty_none is made visible.
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }

            } else {
                // Any response other than "Request Success" becomes a toast on the application
                // context, and the list is left unchanged.
                Toast.makeText(BWApplication.getInstance(), response, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(response);
        }
    }

    //获取打赏详情并弹窗显示
    public void showRewardDlg(String id) {
        // Public so ReplyListAdapter rows can trigger it; the evaluation id is the task's only
        // argument and is read back as str[0].
        DataRewardGetAsyncTask task = new DataRewardGetAsyncTask();
        task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), id);
    }

    //获取打赏详情
    private class DataRewardGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog started here is stopped first thing in onPostExecute.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... str) {
            return restApi.admirationDetailGet(str[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            LoadingDialog.getInstance(XHThis).stop();
            // The dialog is stopped before this check, so it closes even when the activity is
            // finishing; in that case no popup or toast follows.
            if (isFinishing()) {
                return;
            }
            if (response.equals("Request Success")) {
                RewardData mTmpData = restApi.getRewardData();
                // On success the parsed RewardData fills the popup; any other response string is
                // shown as a toast instead.
                showRewardPopWindow(mTmpData);
            } else {
                Toast.makeText(BWApplication.getInstance(), response, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Builds a full-screen, focusable popup showing the reward points; for example, a point value
     * of 20 puts "20" in tv_points and the same number in the sentence. Tapping the backdrop or
     * the OK text dismisses it. The window is dimmed to 0.7 alpha while the popup shows, and the
     * dismiss listener restores it to 1, so every way of closing the popup undoes the dimming.
     */
    private void showRewardPopWindow(RewardData data) {
        //PopupWindow content
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_reply_reward, null);
        //宽高均占满屏幕
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView tv_content = (TextView) popupView.findViewById(R.id.tv_content);
        TextView tv_points = (TextView) popupView.findViewById(R.id.tv_points);
        TextView tv_ok = (TextView) popupView.findViewById(R.id.tv_ok);

        tv_points.setText(data.getPoint() + "");
        tv_content.setText("恭喜您，收到" + data.getPoint() + "时长");

        //背景点击消失
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }
        });
        // Sets a background and lets touches outside the content dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));//颜色
        popupWindow.setOutsideTouchable(true);//触摸外界消失

        // Measures the content with an unspecified size; any exception is swallowed so the popup
        // is still shown.
        try {
            //测量构建的视图
            popupView.measure(0, 0);
        } catch (Exception e) {
            //不处理
        }

        //设置背景颜色变暗
        backgroundAlpha(0.7f);
        //显示在底部
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);

        //这段代码是实现在退出的时候背景恢复亮色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                backgroundAlpha(1f);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
