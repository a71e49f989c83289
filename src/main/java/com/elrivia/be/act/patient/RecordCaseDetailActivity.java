/*
 * Loads one medical record, chosen by the "itemId" extra, and shows its doctor, hospital, time,
 * results and drug list. onCreate finds and wires the views, then runs DataGetAsyncTask on the
 * application's executor. The background step calls PatientApi.medicalRcdDetailGet. Back on the UI
 * thread, a "Request Success" result copies the parsed MedicalRecordData into itemData and fills
 * the views. The confirm view opens the record's file images once itemData has been set.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.index.adapter.RecordDrugAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.MedicalRecordData;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例详情
 */
public class RecordCaseDetailActivity extends BaseActivity {

    private TextView tv_docr_name, tv_hos_name, tv_time, tv_content, tv_bed;
    private TextView tv_confirm;
    private ImageView mTopLeftIv;
    private ListViewForScrollView lv_drugs;
    RecordDrugAdapter dataAdapter;
    private MedicalRecordData itemData;
    /**
     * Replaced in onCreate by the "itemId" extra, which is null when the extra is absent.
     */
    private String pkid = "";

    /**
     * Shared with RecordDrugAdapter and filled once by refreshUI.
     */
    private List<DrugData> mDataDrug4Show = new ArrayList<DrugData>();

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                RecordCaseDetailActivity.this.finish();
            } else if (id == R.id.tv_confirm) {
                // 数据未加载成功时不处理
                if (itemData == null) {
                    return;
                }
                List<FileData> fileData = itemData.getFileList();
                // With no attached files the tap does nothing; otherwise every file URL is passed
                // in order and the viewer starts at index 0.
                if (fileData != null && fileData.size() > 0) {
                    String[] img = new String[fileData.size()];
                    for (int i = 0; i < fileData.size(); i++) {
                        img[i] = fileData.get(i).getFileUrl();
                    }
                    Intent intent = new Intent(RecordCaseDetailActivity.this, ImageViewActivity.class);
                    intent.putExtra("imgs", img);
                    intent.putExtra("pos", 0);
                    RecordCaseDetailActivity.this.startActivity(intent);

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        super.setContentView(R.layout.act_record_case_detail);
        pkid = getIntent().getStringExtra("itemId");
        findViews();
        setViews();
        // Runs on the application's shared executor; views must already exist because
        // onPostExecute writes to them.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());

    }

    private void findViews() {
        /*顶部导航*/
        ((TextView) findViewById(R.id.title_tv)).setText("病历详情");

        // 设置顶部返回
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_hos_name = (TextView) findViewById(R.id.tv_hos_name);
        tv_docr_name = (TextView) findViewById(R.id.tv_docr_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_bed = (TextView) findViewById(R.id.tv_bed);
        lv_drugs = (ListViewForScrollView) findViewById(R.id.lv_drugs);
    }

    private void setViews() {
        tv_confirm.setOnClickListener(onClick);


        dataAdapter = new RecordDrugAdapter(RecordCaseDetailActivity.this, mDataDrug4Show);
        lv_drugs.setAdapter(dataAdapter);

    }

    private void refreshUI() {
        // Appending "" turns each getter's value into a String for setText.
        tv_docr_name.setText(itemData.getDocter_name() + " " + itemData.getTitle());
        tv_hos_name.setText(itemData.getHospital_name() + "");
        tv_time.setText(itemData.getRcd_time() + "");
        tv_content.setText(itemData.getRcd_result() + "");
        tv_bed.setText(itemData.getCheck_result() + "");
        if (itemData.getDrugList() != null) {
            if (itemData.getDrugList().size() > 0) {
                // Appends without clearing first; this is correct only because refreshUI runs once
                // per task.
                mDataDrug4Show.addAll(itemData.getDrugList());
            }
        }
        dataAdapter.notifyDataSetChanged();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so onPostExecute can read the parsed record from the same instance that
         * ran the background request.
         */
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.medicalRcdDetailGet(pkid);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Only the exact "Request Success" string counts as success. Any other result is shown
            // as a toast and the screen stays open. A success with no parsed record closes the
            // screen after its toast.
            if (result.equals("Request Success")) {
                itemData = restApi.getMedicalRecordData();
                if (itemData != null) {
                    refreshUI();
                } else {
                    Toast.makeText(getApplicationContext(), "初始化数据失败", Toast.LENGTH_SHORT).show();
                    RecordCaseDetailActivity.this.finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }


}
