/*
 * Shows a pull-to-refresh list of notices fetched page by page from MessageApi, and opens a detail
 * screen for a tapped row. onCreate, onRefresh and onLoadMore each store the page to request in
 * pageTmpNum and start a DataGetAsyncTask on the application's executor. The task fetches in the
 * background, then on the UI thread either clears or keeps mData4Show, appends the new rows and
 * notifies the adapter. mData4Show is the same list the adapter was built with, so changing it and
 * calling notifyDataSetChanged is how rows update. pageNum moves to the requested page only after
 * a successful response.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.NoticeListAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MessageApi;
import com.elrivia.be.presenter.data.NoticeData;
import com.elrivia.be.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/****
 * 公告列表
 */
public class NoticeListActivity extends BaseActivity implements XListView.IXListViewListener {

    NoticeListAdapter dataAdapter;
    private XListView dataLv;
    private ImageView mTopLeftIv;

    /**
     * Backing list shared with dataAdapter; within this class only the task's onPostExecute
     * changes it, and it does so on the UI thread.
     */
    private List<NoticeData> mData4Show = new ArrayList<>();
    private int pageNum = 1; //初始化当前分页
    /**
     * Page the next task will request; a task copies this value when it is constructed, so it must
     * be set before new DataGetAsyncTask() runs.
     */
    private int pageTmpNum = pageNum; //初始化当前分页tmp

    //“没有数据”提示
    private RelativeLayout rl_empty_tip;
    private RelativeLayout rl_empty_none;
    private TextView tv_empty_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_label_list);
        // Views can only be looked up after setContentView, and setViews needs dataLv from
        // findViews, so this order is required.
        findViews();
        setViews();
        DataGetAsyncTask task = new DataGetAsyncTask();
        // First load: pageTmpNum is still 1 and the type is "0", so page 1 replaces the empty
        // list.
        task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("消息列表");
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
        dataAdapter = new NoticeListAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        //上拉加载关闭
        dataLv.setPullLoadEnable(false);
        //刷新打开
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
                // The clicked position is one ahead of the list index, so position 1 opens
                // mData4Show.get(0); that notice's pkid is passed to the detail screen as itemId.
                intent.putExtra("itemId", mData4Show.get(position - 1).getPkid());
                startActivity(intent);
            }
        });
    }


    /**
     * Runs at the start of every result, success or not, so whichever indicator is running stops
     * and the refresh time is stamped.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }


    @Override
    public void onRefresh() {
        // Refresh always goes back to page 1 and passes type "0", so the task clears the old rows
        // before adding the new ones.
        pageTmpNum = 1;
        DataGetAsyncTask task = new DataGetAsyncTask();
        task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Example: with pageNum 3 this requests page 4 and passes type "2" so results are
        // appended; if that request fails, pageNum stays 3 and the next attempt asks for page 4
        // again.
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
        MessageApi restApi = new MessageApi();
        /**
         * Parsed from the execute argument in doInBackground; 0 and 1 clear the list before
         * adding, 2 appends.
         */
        int refreshType = 0;// 0：刷新，2：加载
        /**
         * Captured from pageTmpNum when the task object is created, so a later change to
         * pageTmpNum does not alter this request.
         */
        int requestPage = pageTmpNum;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... str) {
            refreshType = Integer.valueOf(str[0]);
            return restApi.NoticeListGet(requestPage);
        }

        @Override
        protected void onPostExecute(String response) {
            onLoad();
            if (response.equals("Request Success")) {
                List<NoticeData> DataList = restApi.getNoticeList();
                pageNum = requestPage;
                switch (refreshType) {
                    case 0:// 0：刷新
                    case 1:
                        mData4Show.clear();
                        break;
                    case 2:// 2：加载
                        break;
                }
                // A null or empty page adds nothing; after a refresh this leaves the list empty,
                // and the empty tip is shown.
                if (DataList != null && DataList.size() > 0) {
                    mData4Show.addAll(DataList);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }

                //空数据提示
                if (mData4Show.size() == 0) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("暂无消息");
                } else {
                    // When rows are present, the tip is hidden and rl_empty_none is made visible.
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }

            } else {
                // Any response other than "Request Success" is shown as a toast on the application
                // context, and the list is left unchanged.
                Toast.makeText(BWApplication.getInstance(), response, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(response);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
