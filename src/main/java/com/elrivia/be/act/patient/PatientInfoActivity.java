/*
 * Shows one patient's details, fetched from the server by the "userId" intent extra, in a screen
 * of read-only fields and lets the user change the patient's remark name. onCreate binds the
 * views, wires the click listener and starts the detail request, whose response is stored in
 * itemData and drawn by refreshUI. Tapping the remark field opens InputActivity for a result;
 * onActivityResult shows the returned text at once and posts it to the server together with the
 * same userId. Both requests run inside BaseHttpUtils.goAuthorization callbacks and are registered
 * through addSubscribe.
 */
package com.elrivia.be.act.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.PatientDetailBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ExpandTextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private EditText et_note;
    private EditText et_name;
    private EditText et_sex;
    private EditText et_addr;
    private EditText et_phone;
    private EditText et_time, et_idcard;
    private ExpandTextView expand_text_01, expand_text_02, tv_03;

    /**
     * Request code that ties the InputActivity launch in onClick to its handling in
     * onActivityResult; change both together.
     */
    private static final int NOTE_RESULT = 2004;
    private String userId;
    /**
     * Stays null until the detail request delivers a non-null response, so refreshUI and the
     * remark click both check it before reading.
     */
    PatientDetailBean itemData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_patient_info);

        // Null if the caller sent no "userId" extra; it is used unchanged for both the detail
        // fetch and the remark save.
        userId = getIntent().getStringExtra("userId");
        findViews();
        setViews();
        // Must come after findViews, because the response handler calls refreshUI, which writes to
        // the view fields findViews assigns.
        getPatientDetail();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.left_iv) {
                finish();
            } else if (vid == R.id.et_note) {
                Intent mIntent = new Intent(XHThis, InputActivity.class);
                mIntent.putExtra("hint", "请输入备注名");
                mIntent.putExtra("isSingle", true);
                mIntent.putExtra("title", "备注名");
                // Prefills the editor with the current remark only once details have loaded and
                // the field is non-empty; otherwise InputActivity starts blank.
                if (itemData != null) {
                    if (!StringUtil.isEmpty(et_note.getText().toString())) {
                        mIntent.putExtra("content", et_note.getText().toString());
                    } else {
                        mIntent.putExtra("content", "");
                    }
                } else {
                    mIntent.putExtra("content", "");
                }
                mIntent.putExtra("des", "");
                mIntent.putExtra("b_tv", "保存");
                // The edited text comes back in onActivityResult under the "content" extra.
                startActivityForResult(mIntent, NOTE_RESULT);

            }
        }
    };

    private void findViews() {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("患者详情");

        et_idcard = (EditText) findViewById(R.id.et_idcard);
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        et_note = (EditText) findViewById(R.id.et_note);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sex = (EditText) findViewById(R.id.et_sex);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_time = (EditText) findViewById(R.id.et_time);
        expand_text_01 = (ExpandTextView) findViewById(R.id.expand_text_01);
        expand_text_02 = (ExpandTextView) findViewById(R.id.expand_text_02);
        tv_03 = (ExpandTextView) findViewById(R.id.tv_03);
    }

    private void setViews() {
        et_note.setOnClickListener(onClick);

    }

    /**
     * Copies itemData into the fields; with no data only the three history views get the "not yet
     * filled in" placeholder and the other fields keep their contents.
     */
    private void refreshUI() {
        if (itemData != null) {
            if (!StringUtil.isEmpty(itemData.getRemarks())) {
                et_note.setText(itemData.getRemarks());
            } else {
                et_note.setText("");
            }
            // String concatenation turns a null getter result into the literal text "null", e.g. a
            // missing name shows as "null".
            et_name.setText("" + itemData.getName());
            et_sex.setText("" + itemData.getGender());
            et_addr.setText("" + itemData.getAge());
            et_phone.setText("" + itemData.getMobileNo());
            et_time.setText("" + itemData.getJoinTime());
            et_idcard.setText("" + itemData.getIdcard());


            // Treats null, empty and the literal string "null" as unset and shows the placeholder;
            // the two history checks below use the same rule.
            if (!TextUtils.isEmpty(itemData.getAllergicDrugsHis()) && itemData.getAllergicDrugsHis() != null && !itemData.getAllergicDrugsHis().equals("null")) {
                expand_text_01.setText(itemData.getAllergicDrugsHis());
            } else {
                expand_text_01.setText("暂未填写");
            }
            if (!TextUtils.isEmpty(itemData.getPreviousHis()) && itemData.getPreviousHis() != null && !itemData.getPreviousHis().equals("null")) {
                expand_text_02.setText(itemData.getPreviousHis());
            } else {
                expand_text_02.setText("暂未填写");
            }
            if (!TextUtils.isEmpty(itemData.getSurgeryHis()) && itemData.getSurgeryHis() != null && !itemData.getSurgeryHis().equals("null")) {
                tv_03.setText(itemData.getSurgeryHis());
            } else {
                tv_03.setText("暂未填写");
            }
        } else {
            expand_text_02.setText("暂未填写");
            expand_text_01.setText("暂未填写");
            tv_03.setText("暂未填写");
        }

    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Cancelled results are ignored entirely, and super is only called for RESULT_OK.
        if (resCode == RESULT_OK) {

            switch (reqCode) {
                case NOTE_RESULT:
                    String content = data.getStringExtra("content");
                    // The field is updated before the server call, so it shows the new text even
                    // if saving fails; a null content displays as "null".
                    et_note.setText("" + content);
                    savePatientRemark(userId, content);
                    break;
            }
            super.onActivityResult(reqCode, resCode, data);
        }

    }

    private void getPatientDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getPatientDetail(userId).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PatientDetailBean>(XHThis, true, "正在获取中...") {
                            @Override
                            public void onNext(PatientDetailBean response) {
                                super.onNext(response);
                                // Kept for later use by refreshUI and the remark click handler.
                                itemData = response;
                                if (itemData != null) {
                                    refreshUI();
                                } else {
                                    // A null body shows a toast and leaves the screen as it was.
                                    ViewHub.showShortToast(XHThis, "信息为空");
                                }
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

    private void savePatientRemark(final String userId, final String textStr) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The body is JSON of the form {"mid": userId, "remark": textStr}, sent as
                // application/json with UTF-8.
                JSONObject json = new JSONObject();
                try {
                    json.put("mid", userId);
                    json.put("remark", textStr);
                    RequestBody body = RequestBody
                            .create(MediaType.parse("application/json;charset=UTF-8"),
                                    json.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").savePatientRemark(body).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "保存中...") {
                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);
                                    // Success is signalled only by a toast; itemData is not
                                    // updated with the new remark.
                                    ViewHub.showivToast("修改成功");

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException shows the same success toast as
                                    // onNext; other non-API errors get no message here beyond what
                                    // CommonSubscriber does in super.onError.
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("修改成功");
                                    } else if (e instanceof ApiException) {
                                        // Server-side failures show the server's own message text.
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));

                } catch (JSONException e) {
                    // If building the JSON fails, no request is sent and the user sees no message.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }


    /**
     * Adds nothing beyond BaseActivity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
