/*
 * Shows a pick list of labels and lets the user choose several before confirming. DataGetAsyncTask
 * fetches the labels through DoctorApi on the application's executor. It then fills mData4Show,
 * the same list instance that ChooseLabelAdapter renders. Each tap toggles the label in the static
 * BWApplication.selectLabelHm, which the adapter reads to draw each row's check icon. The chosen
 * labels therefore live in that shared map, not in the result intent. Pull-to-refresh reruns the
 * same load and replaces the list.
 */
package com.elrivia.be.act.common;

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
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.LabelData;
import com.elrivia.be.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分组
 */

public class ChooseLabelActivity extends BaseActivity implements XListView.IXListViewListener {

    private TextView mTopRightTv;
    private ImageView mTopLeftIv;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    private RelativeLayout rl_empty_none;

    private XListView dataLv;

    private List<LabelData> mData4Show = new ArrayList<LabelData>();
    ChooseLabelAdapter dataAdapter;

    /**
     * One listener serves both title-bar buttons, which are set up in findViews.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_iv://左上角返回按钮
                    finish();
                    break;
                case R.id.right_tv://右侧按钮
                    // Confirming with nothing selected shows a toast and keeps the screen open.
                    if (BWApplication.selectLabelHm.size() == 0) {
                        Toast.makeText(getApplicationContext(), "请选择分组", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The returned bundle is empty, so the caller reads the selection from
                    // BWApplication.selectLabelHm.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_choose_label);
        findViews();
        setViews();
        // This is the first load; later loads come only from onRefresh.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }


    private void findViews() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("选择分组");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("确定");
        mTopRightTv.setOnClickListener(onClick);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = (XListView) findViewById(R.id.data_xlv);
    }

    private void setViews() {
        // The adapter holds mData4Show itself, so refilling that list and calling
        // notifyDataSetChanged updates the rows.
        dataAdapter = new ChooseLabelAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Only pull-to-refresh is active, so the empty onLoadMore is never needed.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the list header
                if (BWApplication.selectLabelHm.containsKey(mData4Show.get(position - 1).getLabel())) {
                    // Tapping toggles the label: a key already in the map is removed, and an
                    // absent one is added with the label as both key and value.
                    BWApplication.selectLabelHm.remove(Integer.valueOf(mData4Show.get(position - 1).getLabel()));
                } else {
                    BWApplication.selectLabelHm.put(mData4Show.get(position - 1).getLabel(), mData4Show.get(position - 1).getLabel());
                }
                // The rows are redrawn so that getView re-reads the map and flips the check icon.
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.LabelListGet();
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh header is stopped before the result check, so it collapses on failure
            // too.
            onLoad();
            LoadingDialog.getInstance(XHThis).stop();
            // Only the exact status "Request Success" counts as success; any other returned string
            // is shown as a toast, and the old rows stay.
            if (result.equals("Request Success")) {
                List<LabelData> temp = restApi.getLabelList();
                // Clearing and refilling replaces the list. A null or empty reply leaves it empty,
                // which shows the tip below.
                mData4Show.clear();
                if (temp != null && temp.size() > 0) {
                    mData4Show.addAll(temp);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
                // With no rows the empty tip is shown; otherwise the tip is hidden and
                // rl_empty_none is made visible.
                if (mData4Show.size() == 0) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("暂无分组信息");
                } else {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Ends both the refresh and load-more animations and stamps the header with the current time.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // A refresh starts a new task, which again shows the loading dialog and replaces
        // mData4Show in full.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
