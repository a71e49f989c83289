/*
 * A full-screen filter that lists the indicator items of one check type, chk_type_id, and lets the
 * user tick any subset. Each load presets the ticks from the keys of CheckTrendActivity.selectHm,
 * matched by chk_demo_id. Tapping a row toggles its tick. Confirm copies the ticked items into the
 * static BWApplication.chkTypeList, returns RESULT_OK and closes. Pull-to-refresh reloads the
 * items, and loading more is turned off.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.patient.adapter.CheckTargetAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.ChkTypeItem;
import com.elrivia.be.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckTargetActivity extends BaseActivity implements XListView.IXListViewListener {
    private View mTopLeftIv;
    private XListView dataLv;
    CheckTargetAdapter dataAdapter;
    private View rl_empty_tip;
    private View rl_empty_none;
    private TextView tv_empty_tip;

    private String chk_type_id;
    private List<ChkTypeItem> mData4Show = new ArrayList<ChkTypeItem>();

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.tv_confirm) {
                // The shared list is cleared first so it holds only the current picks. Confirming
                // with nothing ticked leaves it empty.
                BWApplication.chkTypeList.clear();
                for (int i = 0; i < mData4Show.size(); i++) {
                    if (mData4Show.get(i).isSelect) {
                        BWApplication.chkTypeList.add(mData4Show.get(i));
                    }
                }

                // The result Intent carries an empty bundle, so the caller has to read the picks
                // from BWApplication.chkTypeList.
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                intent.putExtras(mBundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_ck_tr);
        // Forces the window to fill the screen, even if the theme would size it otherwise.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        chk_type_id = getIntent().getStringExtra("chk_type_id");
        findViews();
        setViews();
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView tv_bar_title = (TextView) findViewById(R.id.title_tv);
        tv_bar_title.setText("筛选");
        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setOnClickListener(onClick);
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        rl_empty_none = findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = (XListView) findViewById(R.id.data_xlv);
        findViewById(R.id.tv_confirm).setOnClickListener(onClick);
    }

    private void setViews() {
        dataAdapter = new CheckTargetAdapter(CheckTargetActivity.this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Only pull-to-refresh is enabled, which is why onLoadMore has no body.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        // For example, tapping the first item row gives position 1, which toggles mData4Show index
        // 0.
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position counts the list header, hence the offset
                mData4Show.get(position - 1).setSelect(!mData4Show.get(position - 1).isSelect());
                // Redraws the rows so the toggled tick shows at once; nothing is saved until
                // confirm.
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Ends both list indicators and stamps the refresh time. It runs first in onPostExecute on
     * success and failure alike.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    public void onLoadMore() {

    }


    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.chkDemoItemsGet(chk_type_id);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoad();
            if (result.equals("Request Success")) {
                List<ChkTypeItem> tempLst = restApi.getChkDemoList();
                // Clearing before adding makes a refresh replace the list instead of appending to
                // it. On failure the old list stays.
                mData4Show.clear();
                if (tempLst != null && tempLst.size() > 0) {
                    mData4Show.addAll(tempLst);
                    for (int i = 0; i < mData4Show.size(); i++) {
                        // Ticks are rebuilt from selectHm on every load, so toggles not yet
                        // confirmed are lost when the user pulls to refresh.
                        if (CheckTrendActivity.selectHm.containsKey(mData4Show.get(i).getChk_demo_id())) {
                            mData4Show.get(i).setSelect(true);
                        } else {
                            mData4Show.get(i).setSelect(false);
                        }
                    }
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
                // The empty tip and its text "暂无指标信息" show only when the loaded list has no items.
                if (mData4Show.size() == 0) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("暂无指标信息");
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
}
