/*
 * Shows a two-tab screen: the patients' gifts ("hearts") with their totals, and the patients'
 * evaluations. Both tabs share one XListView and the same paging fields. `type` selects the tab,
 * and `changeUI` swaps the adapter and reloads page 1. Each load runs an AsyncTask on the
 * application executor, and its `onPostExecute` fills the tab's list, moves `pageNum` forward,
 * toggles the empty-state views and enables load-more. Heart results that a newer heart request or
 * a tab switch has made stale are dropped through `heartRequestId`. `showRewardDlg` fetches one
 * reward's details and shows them in a dimmed popup.
 */
package com.elrivia.be.act.person;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.NewReplyListAdapter;
import com.elrivia.be.act.person.adapter.HeartAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.EvaluateData;
import com.elrivia.be.presenter.data.HeartData;
import com.elrivia.be.presenter.data.RewardData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title：我的心意
 */
public class HeartandPatientInviteAty extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Each adapter is bound for good to its own list below; only the adapter attached to `dataLv`
     * changes, when the tab switches.
     */
    HeartAdapter dataAdapter;
    NewReplyListAdapter replyListAdapter;
    private XListView dataLv;
    private ImageView mTopLeftIv;
    private LinearLayout linereply,linetitle,lineheart;
    private View view,view1,view2;
    private TextView tv1,tv2;
    private RelativeLayout rl_empty_tip,rl_empty_none;
    private TextView tv_empty_tip;
    private TextView tv_num_1,tv_num_2,tv_num_3;


    /**
     * The adapters keep references to these lists, so the tasks must change them in place
     * (`clear`/`addAll`) and then notify, never reassign them.
     */
    private List<HeartData> mData4ShowHeart = new ArrayList<HeartData>();
    private List<EvaluateData> mData4ShowReply = new ArrayList<EvaluateData>();
    /**
     * `pageNum` is the last page that loaded successfully, and `pageTmpNum` is the page being
     * requested; it is copied into `pageNum` only on success. Example: with pageNum 2, load-more
     * asks for page 3; if that fails, pageNum stays 2 and the next load-more asks for page 3
     * again.
     */
    private int pageNum = 1, pageTmpNum = 1, itemType = -1;//itemType为筛选类型 -1 全部
    /**
     * 1 selects the hearts tab and any other value the evaluations tab; the click handler sets 1
     * or 2, and the heart task checks it before applying results.
     */
    private int type= 1;
    /**
     * Each new DataGetAsyncTask increments this counter; only the task holding the latest value
     * may update the screen.
     */
    private int heartRequestId = 0;

    /**
     * Tab clicks set `type` before `changeUI`, because `changeUI` and the tasks read it to decide
     * which list to load and show.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.lineheart) {
                type = 1;
                changeUI();
            } else if (id == R.id.linereply) {
                type = 2;
                changeUI();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `findViews`, which looks up every view from it.
        super.setContentView(R.layout.aty_myheartandpatientinvite);
        findViews();
        setViews();
        // Starts on the hearts tab, matching the default `type` of 1 and the heart adapter
        // attached in `setViews`.
        pageTmpNum = 1;
        getHeart();


    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("患者心意与评价");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        tv_num_1 = (TextView) findViewById(R.id.tv_num_1);
        tv_num_2 = (TextView) findViewById(R.id.tv_num_2);
        tv_num_3 = (TextView) findViewById(R.id.tv_num_3);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        lineheart = (LinearLayout) findViewById(R.id.lineheart);
        linereply = (LinearLayout) findViewById(R.id.linereply);
        linetitle = (LinearLayout) findViewById(R.id.linetitle);
        view = findViewById(R.id.view) ;
        view1 = findViewById(R.id.view1) ;
        view2 = findViewById(R.id.view2);
        lineheart.setOnClickListener(onClick);
        linereply.setOnClickListener(onClick);
        rl_empty_tip = (RelativeLayout)findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
    }

    private void setViews() {
        dataAdapter = new HeartAdapter(HeartandPatientInviteAty.this, mData4ShowHeart);
        replyListAdapter = new NewReplyListAdapter(HeartandPatientInviteAty.this, mData4ShowReply);
        dataLv.setAdapter(dataAdapter);
        // Load-more stays off until a successful response reports that another page exists.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }


    /**
     * Every list task calls this when its current result arrives, to stop whichever pull indicator
     * started it and stamp the refresh time.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh goes back to page 1 with mode "0", so the task clears the current
        // tab's list before adding the new page.
        pageTmpNum = 1;
        if(type == 1){
            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{"0"});
        }else {
            new DataGetReplyAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{"0"});
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the page after the last committed one with mode "2", so the task
        // appends instead of clearing.
        pageTmpNum = pageNum + 1;
        if(type == 1){
            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{"2"});
        }else {
            new DataGetReplyAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{"2"});
        }
    }

    /**
     * Restyles the tab header for the selected `type`, attaches that tab's adapter and reloads its
     * first page. Until the new page arrives, the list keeps showing whatever that tab last held.
     */
    private void changeUI(){
        if(type == 1){
            if(linetitle.getVisibility() != View.VISIBLE){
                linetitle.setVisibility(View.VISIBLE);
            }
            if(view.getVisibility() != View.VISIBLE){
                view.setVisibility(View.VISIBLE);
            }
            if(view1.getVisibility() != View.VISIBLE){
                view1.setVisibility(View.VISIBLE);
            }
            // On the hearts tab the title row and `view`/`view1` are shown and `view2` is hidden;
            // the evaluations branch reverses this.
            if(view2.getVisibility() != View.INVISIBLE){
                view2.setVisibility(View.INVISIBLE);
            }

            tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
            tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));

            // The adapter is swapped before the reload so the task's `notifyDataSetChanged`
            // reaches the adapter that is on screen.
            dataLv.setAdapter(dataAdapter);
            pageTmpNum = 1;
            getHeart();

        }else {
            if(linetitle.getVisibility() != View.GONE){
                linetitle.setVisibility(View.GONE);
            }
            if(view.getVisibility() != View.GONE){
                view.setVisibility(View.GONE);
            }

            if(view1.getVisibility() != View.INVISIBLE){
                view1.setVisibility(View.INVISIBLE);
            }
            if(view2.getVisibility() != View.VISIBLE){
                view2.setVisibility(View.VISIBLE);
            }


            tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
            tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));

            dataLv.setAdapter(replyListAdapter);
            pageTmpNum = 1;
            getReplyList();
        }
    }


    /**
     * Starts the first page of hearts and the three totals as two independent tasks; neither waits
     * for the other.
     */
    private void getHeart() {
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{"0"});
        new DataNumInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());

    }

    private void getReplyList() {
        new DataGetReplyAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{"0"});
    }


    /**
     * Fetches the reward details for `id` in the background; the popup opens only when the request
     * succeeds.
     */
    public void showRewardDlg(String id) {
        new DataRewardGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), id);
    }
    /**
     * Builds a full-screen, focusable popup showing the reward's points. A tap on its root view or
     * on OK dismisses it. The window is dimmed to 0.7 while the popup is open, and the dismiss
     * listener restores it to 1.
     */
    private void showRewardPopWindow(RewardData data) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_reply_reward, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvPoint = view.findViewById(R.id.tv_points);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvPoint.setText(String.valueOf(data.getPoint()));
        tvContent.setText("恭喜您，收到"+data.getPoint()+"时长");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
        }
        //设置背景灰化
        backgroundAlpha(0.7f);
        // Anchored at the bottom of `parent_ll`; the popup fills the screen because of its
        // MATCH_PARENT size.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景恢复正常
                backgroundAlpha(1f);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * The field initializer runs when the task is constructed on the UI thread, so each task
         * holds the counter value from its creation.
         */
        int requestId = ++heartRequestId;
        DoctorApi restApi = new DoctorApi();
        int refreshType = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... p) {
            // The mode comes from the callers: "0" for a first load or refresh, "2" for load-more.
            // Modes 0 and 1 clear the list; any other mode appends.
            refreshType = Integer.valueOf(p[0]);
            // `itemType` and `pageTmpNum` are read here, when the task runs, not when it is
            // created.
            return restApi.heartsGet(itemType, pageTmpNum);
        }

        @Override
        protected void onPostExecute(String s) {
            // Drops the result if the evaluations tab is now selected or a newer heart task
            // exists. For example, refresh (id 1), switch away and back (id 2): only id 2 applies.
            // A dropped result leaves the pull indicators untouched.
            if (type != 1 || requestId != heartRequestId) {
                super.onPostExecute(s);
                return;
            }
            // The list's refresh and load-more indicators stop on every current result, successful or not.
            onLoad();
            // Only this exact status string counts as success; any other string is treated as an
            // error message and shown in a toast.
            if (s.equals("Request Success")) {
                List<HeartData> dataList = restApi.getHeartList();
                pageNum = pageTmpNum;
                if (refreshType == 0 || refreshType == 1) {
                    mData4ShowHeart.clear();
                }
                if (dataList != null && dataList.size() > 0)
                    mData4ShowHeart.addAll(dataList);
                // `rl_empty_none` holds the populated state and `rl_empty_tip` the empty one, so
                // exactly one of them is visible after each successful load.
                if(mData4ShowHeart.size()>0){
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }else {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("暂无数据");
                }
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                if (dataAdapter != null)
                    dataAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Loads the three heart totals into the header counters. A failed request or empty content
     * leaves the counters unchanged, and `optInt` turns any missing key into 0.
     */
    private class DataNumInfoGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi userApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return userApi.xinyiNumGet();
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Request Success")) {
                String dataContent = userApi.getDataContent();
                if (!StringUtil.isEmpty(dataContent)) {
                    try {
                        JSONObject object = new JSONObject(dataContent);

                        int minds = object.optInt("mind_count");
                        int flower = object.optInt("flower_count");
                        int penants = object.optInt("pennant_count");

                        tv_num_1.setText(minds+"");
                        tv_num_2.setText(flower+"");
                        tv_num_3.setText(penants+"");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Loads one page of evaluations into `mData4ShowReply`, using the same paging and mode rules
     * as the heart task. It shows a loading dialog while it runs and applies its result without
     * checking `type` or a request id.
     */
    private class DataGetReplyAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        int refreshType = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... p) {
            refreshType = Integer.valueOf(p[0]);
            return restApi.evaluatesGet(pageTmpNum);
        }

        @Override
        protected void onPostExecute(String s) {
            onLoad();
            // The dialog started in `onPreExecute` is stopped before the result is checked, so it
            // also closes when the request fails.
            LoadingDialog.getInstance(XHThis).stop();
            if (s.equals("Request Success")) {
                List<EvaluateData> dataList = restApi.getEvaluateList();
                pageNum = pageTmpNum;
                if (refreshType == 0 || refreshType == 1) {
                    mData4ShowReply.clear();
                }
                if (dataList != null && dataList.size() > 0)
                    mData4ShowReply.addAll(dataList);
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                if (replyListAdapter != null)
                    replyListAdapter.notifyDataSetChanged();
                // Same empty-state switch as the heart list, but with the evaluations' own empty
                // message.
                if (mData4ShowReply.size() == 0){
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("暂无评价信息");
                }
                else {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }
    /**
     * Fetches one reward by the id passed to `execute`, with a loading dialog while it runs; on
     * success the popup is shown, otherwise the error string is shown in a toast.
     */
    private class DataRewardGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... p) {
            return restApi.admirationDetailGet(p[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            LoadingDialog.getInstance(XHThis).stop();
            if (s.equals("Request Success")) {
                RewardData data = restApi.getRewardData();
                showRewardPopWindow(data);

            } else {
                Toast.makeText(BWApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }
}
