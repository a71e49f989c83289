/*
 * Lists the labels (patient groups) in a pull-to-refresh list, loading them each time the screen
 * resumes and on every pull-down. Tapping a row opens LabelEditActivity with that label's id, and
 * both create buttons open LabelAddActivity. Each load replaces the list contents and switches
 * between the empty tip with its add button and the filled layout with the confirm button and
 * divider.
 */
package com.elrivia.be.act.patient;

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
import com.elrivia.be.act.patient.adapter.LabelListAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.LabelData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 标签列表
 */
public class LabelListActivity extends BaseActivity implements XListView.IXListViewListener {

    private RelativeLayout rl_empty_tip;
    private RelativeLayout rl_empty_none;
    private TextView tv_empty_tip;
    private TextView tv_confirm;
    private TextView tv_addlables;
    private View view;
    private XListView dataLv;// listView
    LabelListAdapter dataAdapter;

    /**
     * The adapter holds this same list instance, so loads clear and refill it in place.
     */
    private List<LabelData> mData4Show = new ArrayList<LabelData>();

    /**
     * topbar相关
     */
    private ImageView mTopLeftIv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_label_list);

        findViews();
        setViews();
    }

    /**
     * find views by ids
     */
    private void findViews() {
        //top bar
        ((TextView) findViewById(R.id.title_tv)).setText("分组管理");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        view = findViewById(R.id.view);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_addlables = (TextView) findViewById(R.id.tv_addlables);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = (XListView) findViewById(R.id.data_xlv);
    }

    /**
     * set view properties & add listeners
     */
    private void setViews() {
        tv_confirm.setOnClickListener(onClick);
        tv_addlables.setOnClickListener(onClick);
        dataAdapter = new LabelListAdapter(LabelListActivity.this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Pull-to-refresh is on and load-more is off, so onLoadMore is never needed.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                Intent intent = new Intent(LabelListActivity.this, LabelEditActivity.class);
                // The list's header takes position 0, so position 1 maps to index 0 of mData4Show.
                intent.putExtra("labelId", mData4Show.get(position - 1).getLabel());
                startActivity(intent);
            }
        });
    }

    /**
     * （下拉，加载更多）
     */
    private void onLoad() {
        // Ends both the refresh and load-more animations and stamps the refresh time; it runs
        // first in onPostExecute so the spinner stops on failure as well.
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // A pull-down starts a new fetch that replaces the whole list.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 监听事件
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.left_iv) {/**返回*/
                finish();
            } else if (id == R.id.tv_confirm || id == R.id.tv_addlables) {/**创建分组*/
                // Both buttons open LabelAddActivity; when it closes, onResume reloads the list so
                // a new label appears.
                startActivity(new Intent(XHThis, LabelAddActivity.class));
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, so onCreate starts no load of its own, and
        // returning from the edit or add screens refreshes the list.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 访问服务器
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Each task makes its own DoctorApi, and getLabelList is read from this instance after
         * doInBackground has filled it.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.LabelListGet();
        }

        @Override
        protected void onPostExecute(String result) {
            onLoad();
            if (result.equals("Request Success")) {
                List<LabelData> tempData = restApi.getLabelList();
                mData4Show.clear();
                // A null or empty result leaves the list cleared, which leads to the empty layout
                // below.
                if (!ListUtils.isEmpty(tempData)) {
                    mData4Show.addAll(tempData);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
                // With no labels the empty tip and add button show, and rl_empty_none, the confirm
                // button and the divider view hide; with labels the tip hides and the others show.
                if (mData4Show.size() == 0) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    if (tv_addlables.getVisibility() != View.VISIBLE) {
                        tv_addlables.setVisibility(View.VISIBLE);
                    }
                    tv_empty_tip.setText("您暂时还没有分组哦～");
                    if (tv_confirm.getVisibility() != View.GONE) {
                        tv_confirm.setVisibility(View.GONE);
                    }
                    view.setVisibility(View.GONE);
                } else {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                    if (tv_confirm.getVisibility() != View.VISIBLE) {
                        tv_confirm.setVisibility(View.VISIBLE);
                    }
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure the message is shown and the list keeps the rows from the previous
                // load.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
