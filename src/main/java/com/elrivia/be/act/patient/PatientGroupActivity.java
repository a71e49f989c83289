/*
 * Lets the user choose group labels for one patient and saves the choice. DataGetAsyncTask loads
 * every label through DoctorApi and marks as selected those whose names appear in labelName, a
 * comma-separated string taken from the intent. Tapping a row flips its selection. The confirm
 * button sends the patient id and the selected labels as JSON through DataPostAsyncTask. On
 * success it returns the new comma-joined names as "labelName" with RESULT_OK. labelName is read
 * when preselecting, rewritten on confirm and sent back in the result, so its value depends on
 * that order.
 */
package com.elrivia.be.act.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.patient.adapter.PatientGroupAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.LabelData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientGroupActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private XListView dataLv;
    PatientGroupAdapter dataAdapter;
    private View rl_empty_tip;
    private View rl_empty_none;
    private TextView tv_empty_tip;

    private String userId;
    /**
     * The intent value replaces this default in onCreate and may be null; the StringUtil.isEmpty
     * check before matching covers both cases.
     */
    private String labelName = "";
    /**
     * Hidden when there are no labels and shown when there is at least one.
     */
    private View view_bottom;
    private List<LabelData> mData4Show = new ArrayList<LabelData>();

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_iv) {
                finish();
            } else if (v.getId() == R.id.tv_confirm) {
                JSONObject post = new JSONObject();
                try {
                    post.put("mid", userId);

                    JSONArray tagArray = new JSONArray();
                    StringBuffer name = new StringBuffer("");
                    for (int i = 0; i < mData4Show.size(); i++) {
                        if (mData4Show.get(i).isSelect()) {
                            tagArray.put(mData4Show.get(i).getLabel());
                            // A comma goes in only between names, so the string has no leading or
                            // trailing comma.
                            if (name.length() > 0) {
                                name.append(",");
                            }
                            name.append(mData4Show.get(i).getName());
                        }
                    }
                    // labelName is updated before the save runs, so a later refresh preselects
                    // from the new names even if the save fails.
                    labelName = name.toString();

                    post.put("label", tagArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON text is the task's only parameter and arrives as params[0].
                new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance()
                        .getExecutorService(), post.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_patient_group);
        userId = getIntent().getStringExtra("userId");
        labelName = getIntent().getStringExtra("labelName");
        view_bottom = this.findViewById(R.id.view_bottom);
        findViews();
        setViews();

        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
                .getExecutorService());
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("分组列表");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mTopRightTv = (TextView) findViewById(R.id.tv_confirm);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setOnClickListener(onClick);

        rl_empty_tip = this.findViewById(R.id.rl_empty_tip);
        rl_empty_none = this.findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = (XListView) findViewById(R.id.data_xlv);
    }

    private void setViews() {
        dataAdapter = new PatientGroupAdapter(PatientGroupActivity.this,
                mData4Show);
        dataLv.setAdapter(dataAdapter);
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The click position is shifted down by one to index mData4Show; each tap flips
                // that row's selection.
                mData4Show.get(arg2 - 1).setSelect(!mData4Show.get(arg2 - 1).isSelect());
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance()
                .getExecutorService());
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each run creates its own DoctorApi, which keeps the parsed labels between doInBackground and
     * onPostExecute.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {

        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.LabelListGet();
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {

            onLoad();

            // Any other result string is shown as a toast, and the current list and selections
            // stay as they are.
            if (result.equals("Request Success")) {
                List<LabelData> data = restApi.getLabelList();
                // Clearing first means the list holds only the freshly loaded rows, with their
                // selection rebuilt from labelName.
                mData4Show.clear();
                if (!ListUtils.isEmpty(data)) {
                    mData4Show.addAll(data);
                    // Because both sides are wrapped in commas, labelName "A,B" does not select a
                    // label named "AB".
                    for (int i = 0; i < mData4Show.size(); i++) {
                        // A name counts as selected when it equals one whole comma-separated
                        // entry. With labelName "A,B", both "A" and
                        // "B" are selected.
                        if (!StringUtil.isEmpty(labelName) &&
                                ("," + labelName + ",").contains("," + mData4Show.get(i).getName() + ",")) {
                            mData4Show.get(i).setSelect(true);
                        }
                    }

                }

                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }

                // With no labels, the empty tip is shown and the bottom view is hidden, so there
                // is nothing to confirm.
                if (ListUtils.isEmpty(mData4Show)) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("您暂时还没有设置分组哦～");
                    view_bottom.setVisibility(View.GONE);
                } else {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                    view_bottom.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(BWApplication.getInstance(), result,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Sends the JSON built by the confirm handler through PatientApi.SaveLabelPost.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {

        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.SaveLabelPost(params[0]);
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {

            onLoad();
            // On success the caller receives the comma-joined names as "labelName" with RESULT_OK,
            // and the screen closes; on failure it stays open with a toast.
            if (result.equals("Request Success")) {
                Intent data = new Intent();
                data.putExtra("labelName", labelName);
                setResult(Activity.RESULT_OK, data);
                ViewHub.showivToast("保存成功");
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), result,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }
}
