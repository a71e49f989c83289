/*
 * Shows a questionnaire's categories, fetched by the "questionnaireId" extra, in a list, with the
 * questionnaire name as the title. The isFromIm and platform extras decide whether the send and
 * edit buttons are visible. Edit opens AddQuestionAty with the loaded QuestionDetailBean. Send
 * opens ChoosePatientActivity for a result, and on RESULT_OK sendToMember posts the member ids
 * held in BWApplication.selectUserHm, then clears that map and closes the screen.
 * getImQuestionDetail queries the same endpoint by publish id and member id.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.question.adapter.QuestionDetailAdapter;
import com.elrivia.be.act.question.bean.QuestionDetailBean;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.act.question.bean.SendMemberResult;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷详情
 */
public class EditQuestionDetailAty extends BaseActivity implements View.OnClickListener {

    /**
     * Latest created instance; onDestroy clears it only while it still refers to that instance.
     */
    public static EditQuestionDetailAty mInstance;
    private boolean isFromIm;
    private boolean platform;//是否从平台进入
    private int memberId;
    private int questionnaireId;
    private TextView right_tv, send;
    private ListView listview;
    private LinearLayout view_right;
    /**
     * Request code that ties the patient chooser's result back to sendToMember in
     * onActivityResult.
     */
    private final static int PATIENT_RESULT = 10010;
    QuestionDetailAdapter questionDetailAdapter;
    private int questionnairePublishId;

    /**
     * Given to QuestionDetailAdapter; the fetch callbacks refill it and then notify the adapter.
     */
    List<QuestionTypeBean> resList = new ArrayList<>();
    /**
     * Stays null until getQuestionDetail's onNext runs, and becomes null again if that response is
     * null; it is passed to the edit screen as "editObj".
     */
    QuestionDetailBean curQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_question_detail);
        mInstance = this;
        // -1 means no id was given; the check further down then skips the fetch.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        isFromIm = getIntent().getBooleanExtra("isFromIm", false);
        platform = getIntent().getBooleanExtra("platform", false);
        memberId = getIntent().getIntExtra("memberId", 0);
        questionnairePublishId = getIntent().getIntExtra("questionnairePublishId", 0);
        findViews();
        // Runs after findViews, which makes the edit controls visible, and overrides them: from IM
        // both buttons are hidden, otherwise send shows and edit shows only outside the platform
        // flow.
        if (isFromIm) {
            send.setVisibility(View.GONE);
            right_tv.setVisibility(View.GONE);
            view_right.setVisibility(View.GONE);
        } else {
            send.setVisibility(View.VISIBLE);
            if (platform) {
                right_tv.setVisibility(View.GONE);
                view_right.setVisibility(View.GONE);
            } else {
                right_tv.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.VISIBLE);
            }
        }

        if (questionnaireId != -1) {
            getQuestionDetail();
        }
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_tv)).setText("问卷详情");
        view_right = (LinearLayout) findViewById(R.id.view_right);
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setText("编辑");
        right_tv.setVisibility(View.VISIBLE);
        view_right.setVisibility(View.VISIBLE);
        view_right.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        questionDetailAdapter = new QuestionDetailAdapter(XHThis, resList);
        listview.setAdapter(questionDetailAdapter);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The platform flag is passed along with whatever curQuestion holds at the time of the
        // tap.
        if (id == R.id.view_right) {
            startActivity(new Intent(XHThis, AddQuestionAty.class)
                    .putExtra("isEdit", true)
                    .putExtra("platform", platform)
                    .putExtra("editObj", curQuestion));
        } else if (id == R.id.send) {
            // The chooser is started for a result; the send happens only when it returns RESULT_OK
            // with PATIENT_RESULT.
            startActivityForResult(new Intent(XHThis, ChoosePatientActivity.class)
                    .putExtra("showLabel", false)
                    .putExtra("isBuy", true), PATIENT_RESULT);
        }
    }

    private void getQuestionDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> param = new HashMap<>();
                param.put("questionnaireId", questionnaireId);
                // Only questionnaireId is sent; on success the title becomes the questionnaire
                // name.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getQuestionDetail(param).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<QuestionDetailBean>(XHThis, false, "") {
                    @Override
                    public void onNext(QuestionDetailBean quesRes) {
                        super.onNext(quesRes);
                        // Assigned before the null check, so a null response also clears the
                        // object used by the edit button.
                        curQuestion = quesRes;
                        // Cleared on every response, so a null result leaves an empty list on
                        // screen.
                        resList.clear();
                        if (null != quesRes) {
                            ((TextView) findViewById(R.id.title_tv)).setText(quesRes.getQuestionnaireName());
                            resList.addAll(quesRes.getCategories());
                        }
                        questionDetailAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Same endpoint as getQuestionDetail, but queried by questionnairePublishId and memberId; it
     * refreshes the list and title and leaves curQuestion unchanged.
     */
    private void getImQuestionDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> param = new HashMap<>();
                param.put("questionnairePublishId", questionnairePublishId);
                param.put("memberId", memberId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getQuestionDetail(param).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<QuestionDetailBean>(XHThis, false, "") {
                    @Override
                    public void onNext(QuestionDetailBean quesRes) {
                        super.onNext(quesRes);
                        resList.clear();
                        if (null != quesRes) {
                            ((TextView) findViewById(R.id.title_tv)).setText(quesRes.getQuestionnaireName());
                            resList.addAll(quesRes.getCategories());
                        }
                        questionDetailAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
                return null;
            }
        }, XHThis);
    }

    // 发送给患者
    private void sendToMember() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                JSONObject jsonObject = new JSONObject();
                try {
                    // Body: massSend true, memberIds built from the keys of selectUserHm, and the
                    // questionnaire id.
                    jsonObject.put("massSend", true);
                    JSONArray memberIdArray = new JSONArray();
                    for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                        // Each key must parse as an integer, e.g. key "1024" is sent as 1024; the
                        // PatientData values are not used.
                        memberIdArray.put(Integer.valueOf(entry.getKey()));
                    }
                    jsonObject.put("memberIds", memberIdArray);
                    jsonObject.put("questionnaireId", questionnaireId);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).sendToMember(body).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<List<SendMemberResult>>(XHThis, false, "问卷发送中...") {
                        @Override
                        public void onNext(List<SendMemberResult> sendMemberResult) {
                            super.onNext(sendMemberResult);
                            ViewHub.showivToast("发送成功");
                            // Clearing the shared selection keeps these patients from carrying
                            // over into the next send.
                            BWApplication.selectUserHm.clear();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A NullPointerException gets the same handling as onNext (success
                            // toast, selection cleared, screen closed); any other error shows a
                            // failure toast and keeps the selection.
                            if (e instanceof NullPointerException) {
                                ViewHub.showivToast("发送成功");
                                BWApplication.selectUserHm.clear();
                                finish();
                            } else {
                                ViewHub.showErrorToast("发送失败");
                            }
                        }
                    }));
                } catch (JSONException e) {
                    // A JSON error is only printed; nothing is sent and the selection is kept.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only PATIENT_RESULT starts a send.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PATIENT_RESULT: {
                    sendToMember();
                }
                break;

            }
        }
    }
}
