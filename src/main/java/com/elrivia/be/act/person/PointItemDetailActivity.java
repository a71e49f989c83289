/*
 * Shows the details of one points record and loads them asynchronously. onCreate reads intent
 * extras: an empty busTypeCode selects a service mode (item, order and delivery IDs, patient and
 * drug sections), while a non-empty one selects a registration/invitation mode. findViews and
 * setViews bind the views and attach the drug list adapter. DataGetAsyncTask then calls
 * DoctorApi.PointDetailGet off the UI thread and, on success, stores the result in itemData and
 * calls refreshUI. busTypeCode and isChinese are read once and drive visibility in both findViews
 * and refreshUI, so they must be set before either runs.
 */
package com.elrivia.be.act.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.adapter.PointItemDetailAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.PointDetailData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.ListViewForScrollView;
import com.elrivia.be.widget.ObserveScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分通知明细
 */
public class PointItemDetailActivity extends BaseActivity {
    private TextView tv_point_src;
    private TextView tv_point_get;
    private TextView tv_note;
    private TextView tv_time;

    private TextView tv_01;
    private TextView tv_02;

    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;

    private LinearLayout chinamode;
    private LinearLayout westmode;

    private TextView tv_formtype;
    private TextView tv_drughouse;

    private TextView tv_money;

    private TextView tv_detail;

    private ListViewForScrollView lv_drugs;
    PointItemDetailAdapter dataAdapter;
    /**
     * Backing list shared with dataAdapter; refreshUI appends fetched drugs here and then notifies
     * the adapter.
     */
    private List<DrugData> mDataDrug4Show = new ArrayList<>();
    private ImageView mTopLeftIv;
    private String itemId;

    /**
     * Defaults to 0 when the intent has no "id" extra, and is passed to PointDetailGet in both
     * modes.
     */
    private int id;
    private PointDetailData itemData;
    private View view1;
    private View view2;
    private ObserveScrollView sv_parent;
    private String busTypeCode;
    /**
     * Chooses between the chinamode and westmode panels; it defaults to false, which shows
     * westmode.
     */
    private boolean isChinese;
    private TextView tv_time_des;
    View view_01;
    View view_02;
    View view_bottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_point_item_detail);
        busTypeCode = getIntent().getStringExtra("busTypeCode");
        isChinese = getIntent().getBooleanExtra("isChinese", false);
        id = getIntent().getIntExtra("id", 0);
        // Only the service mode reads these three IDs; in the other mode itemId stays null and
        // orderId/deliveryDtId keep their "" initial values. getStringExtra returns null for a
        // missing key, which replaces those empty-string defaults.
        if(TextUtils.isEmpty(busTypeCode)){
            itemId = getIntent().getStringExtra("itemId");
            orderId = getIntent().getStringExtra("orderId");
            deliveryDtId = getIntent().getStringExtra("deliveryDtId");
        }

        findViews();
        setViews();
        // Started after setViews so that dataAdapter already exists when refreshUI notifies it.
        DataGetAsyncTask dataGetAsyncTask = new DataGetAsyncTask();
        dataGetAsyncTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView mTopTitleTv = (TextView) this.findViewById(R.id.title_tv);
        mTopTitleTv.setText("时长详情");
        mTopLeftIv = (ImageView) this.findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        sv_parent = (ObserveScrollView) this.findViewById(R.id.sv_parent);
        mTopLeftIv.setOnClickListener(onClick);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        tv_point_src = (TextView) findViewById(R.id.tv_point_src);
        tv_point_get = (TextView) findViewById(R.id.tv_point_get);
        tv_note = (TextView) findViewById(R.id.tv_note);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        chinamode = (LinearLayout) findViewById(R.id.chinamode);
        westmode = (LinearLayout) findViewById(R.id.westmode);
        tv_formtype = (TextView) findViewById(R.id.tv_formtype);
        tv_drughouse = (TextView) findViewById(R.id.tv_drughouse);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // Panel visibility is fixed here from isChinese, while refreshUI fills the dosage form,
        // pharmacy and amount fields only when isChinese is true.
        chinamode.setVisibility(isChinese ? View.VISIBLE : View.GONE);
        westmode.setVisibility(isChinese ? View.GONE : View.VISIBLE);
        lv_drugs = (ListViewForScrollView) findViewById(R.id.lv_drugs);
        tv_detail = (TextView) findViewById(R.id.tv_detail);

        tv_time_des = (TextView) findViewById(R.id.tv_time_des);

        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        view_bottom = findViewById(R.id.view_bottom);
        // The service mode hides view_01/view_02, shows view_bottom and labels the time as service
        // time; otherwise the labels become registration time and view_bottom is hidden.
        if(TextUtils.isEmpty(busTypeCode)){
            view_01.setVisibility(View.GONE);
            view_02.setVisibility(View.GONE);
            tv_time_des.setText("服务时间");
            view_bottom.setVisibility(View.VISIBLE);
        }else{
            view_01.setVisibility(View.VISIBLE);
            view_02.setVisibility(View.VISIBLE);
            tv_time_des.setText("注册时间");
            view_bottom.setVisibility(View.GONE);


        }
    }

    private void setViews() {
        dataAdapter = new PointItemDetailAdapter(this, mDataDrug4Show);
        lv_drugs.setAdapter(dataAdapter);
    }

    /**
     * Needs itemData to be non-null; onPostExecute calls this only after checking that.
     */
    private void refreshUI() {
        if(TextUtils.isEmpty(busTypeCode)){
            // Appending "" turns each value into a string, so a null value is shown as the text
            // "null".
            tv_point_src.setText(itemData.getPointSrc() + "");
            tv_point_get.setText(itemData.getPoints() + "");
            tv_note.setText(itemData.getNote() + "");
            tv_time.setText(itemData.getServer_time() + "");
            tv_name.setText("姓名:"+itemData.getMember_name());
            tv_sex.setText("性别:"+itemData.getGender());
            tv_age.setText("年龄:"+itemData.getAge());
            tv_detail.setText("临床诊断:"+itemData.getRcd_result());
            if(isChinese){
                // Form types 0, 1 and 2 map to three dosage-form labels; any other value leaves
                // the label with no value after the colon.
                switch (itemData.getFormType()){
                    case 0:
                        tv_formtype.setText("药材剂型：中药饮片");
                        break;
                    case 1:
                        tv_formtype.setText("药材剂型：中药颗粒");
                        break;
                    case 2:
                        tv_formtype.setText("药材剂型：中药膏方");
                        break;
                    default:
                        tv_formtype.setText("药材剂型：");

                }
                if (!StringUtil.isEmpty(itemData.getPharmacyName())) {
                    tv_drughouse.setText("配送药房：" + itemData.getPharmacyName());
                } else {
                    tv_drughouse.setText("配送药房：");
                }
                if (!StringUtil.isEmpty(itemData.getTotalAmount())) {
                    tv_money.setText("¥" + itemData.getTotalAmount());
                } else {
                    tv_money.setText("");
                }
            }
            // Appends to the shared list rather than replacing it; it starts empty and onCreate
            // starts only one fetch.
            if (itemData.getItemList() != null && itemData.getItemList().size() > 0) {
                mDataDrug4Show.addAll(itemData.getItemList());
                dataAdapter.notifyDataSetChanged();
            }
            // view1/view2 are hidden in service mode and shown in the registration mode.
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }else{
            tv_point_src.setText(itemData.getPointSrc() + "");
            tv_point_get.setText(itemData.getPoints() + "");
            tv_note.setText(itemData.getNote() + "");
            tv_time.setText(itemData.getServer_time() + "");
            tv_01.setText(itemData.getRegister() + "");
            tv_02.setText(itemData.getInviter() + "");

            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
        }
        // Returns the scroll view to the top once the content, including the drug list, has been
        // filled.
        sv_parent.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private String orderId = "";
    private String deliveryDtId = "";

    /**
     * 获取详情数据
     */
    private class DataGetAsyncTask extends
            AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs on the application executor thread and returns a status string that
            // onPostExecute checks.
            return restApi.PointDetailGet(itemId,orderId,deliveryDtId, id, busTypeCode);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact text "Request Success" counts as success. Any other string is shown
            // as a toast and the activity stays open, while a success that yields no data shows a
            // failure toast and closes the screen.
            if (result.equals("Request Success")) {
                itemData = restApi.getPointDetailData();
                if (itemData != null) {
                    refreshUI();
                } else {
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
                        .show();
            }
            super.onPostExecute(result);
        }
    }

}
