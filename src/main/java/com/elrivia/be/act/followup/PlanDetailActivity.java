/*
 * Shows one follow-up plan read from the server: its name, the patient line, the start date, the
 * daily send time and a schedule list grouped by year. The plan is fetched in onResume, so
 * returning from the edit screen shows fresh data. refreshDetailUI flattens the years into
 * scheduleList, with one year header row followed by that year's schedule rows. Tapping a schedule
 * row opens its uploaded images when there are any.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.followup.adapter.SchedulePlanAdapter;
import com.elrivia.be.act.followup.bean.PlanDetailBean;
import com.elrivia.be.act.followup.bean.YearScheduleBean;
import com.elrivia.be.act.followup.model.ScheduleBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访计划 详情
 */
public class PlanDetailActivity extends BaseActivity implements View.OnClickListener {

    String planId;
    TextView planName;
    TextView patientInfo;
    TextView planBeginTime;
    RecyclerView recyclerView;
    SchedulePlanAdapter adapter;
    TextView sendTime;
    TextView editPlan;

    List<ScheduleBean> scheduleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        // The plan id comes from the launching intent. When it is null or empty, neither loading
        // nor editing happens.
        planId = getIntent().getStringExtra("planId");
        findView();
        setView();
    }

    private void findView() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("随访方案");
        planName = findViewById(R.id.planName);
        patientInfo = findViewById(R.id.patientInfo);
        planBeginTime = findViewById(R.id.planBeginTime);
        recyclerView = findViewById(R.id.recyclerView);
        sendTime = findViewById(R.id.sendTime);
        editPlan = findViewById(R.id.editPlan);
    }

    private void setView() {
        editPlan.setOnClickListener(this);
        adapter = new SchedulePlanAdapter(XHThis);
        adapter.setItemClickListener(pos -> {
            // A row opens the image viewer only when it is marked uploaded and has at least one
            // file path. Year header rows and rows without uploads show the "not yet uploaded"
            // toast.
            if (scheduleList.get(pos.intValue()).isIsUpload() && !ListUtils.isEmpty(scheduleList.get(pos.intValue()).getFilePaths())) {  //已上传
                String[] urls = new String[scheduleList.get(pos.intValue()).getFilePaths().size()];
                for (int i = 0; i < scheduleList.get(pos.intValue()).getFilePaths().size(); i++) {
                    urls[i] = scheduleList.get(pos.intValue()).getFilePaths().get(i);
                }
                Intent it = new Intent(XHThis, ImageViewActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("imgs", urls);
                // The viewer receives every path of the tapped row and starts at the first one.
                it.putExtra("pos", 0);
                startActivity(it);
            } else {
                ViewHub.showToast(XHThis, "验单暂未上传");
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editPlan:
                // Opens AddFollowPlanActivity with the same planId; this screen reloads in
                // onResume when the user comes back.
                if (!StringUtil.isEmpty(planId)) {
                    startActivity(new Intent(XHThis, AddFollowPlanActivity.class).putExtra("planId", planId));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches the plan each time the screen becomes
        // visible again.
        if (!StringUtil.isEmpty(planId)) {
            getPlanDetail();
        }
    }


    public void getPlanDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(
                            HttpManager.getInstance().getPinHuoNetCacheApi(TAG).PlanDetail(planId)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<PlanDetailBean>(XHThis, false, "加载中") {
                                        @Override
                                        public void onNext(PlanDetailBean bean) {
                                            super.onNext(bean);
                                            // A null body is ignored, so the screen keeps whatever
                                            // it last showed.
                                            if (bean != null) {
                                                refreshDetailUI(bean);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (e instanceof ApiException) {
                                                String errorMsg = ((ApiException) e).getErrorMessage();
                                                Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }


    private void refreshDetailUI(PlanDetailBean bean) {
        // The list is emptied first so a reload from onResume replaces the rows instead of adding
        // to them.
        scheduleList.clear();
        planName.setText(bean.getPlanName());
        String patientInfostr = bean.getMemberName() + " " + bean.getAge() + "岁 " + bean.getGender();
        patientInfo.setText(patientInfostr);
        planBeginTime.setText(bean.getStartDate());
        sendTime.setText("每天" + bean.getSendingTime() + "发送");

        // Each year adds one row with item type 1 holding only the year, then its schedules follow
        // as item type 2. For example, two years with three and one schedules produce six rows.
        if (!ListUtils.isEmpty(bean.getYears())) {
            for (int i = 0; i < bean.getYears().size(); i++) {
                ScheduleBean yearBean = new ScheduleBean();
                yearBean.setItemType(1);
                yearBean.setYear(bean.getYears().get(i).getYear());
                scheduleList.add(yearBean);

                if (!ListUtils.isEmpty(bean.getYears().get(i).getSchedules())) {
                    for (ScheduleBean dayBean : bean.getYears().get(i).getSchedules()) {
                        dayBean.setItemType(2);
                        dayBean.setYear(bean.getYears().get(i).getYear());
                        // Each schedule row gets the year copied onto it and a full time of year,
                        // a hyphen and the row's own date, joined as strings.
                        dayBean.setFullTime(bean.getYears().get(i).getYear() + "-" + dayBean.getDate());
                        scheduleList.add(dayBean);
                    }
                }
            }
        }
        // The adapter is rebound to the same list object after it has been rebuilt.
        adapter.setNewData(scheduleList);
    }

}
