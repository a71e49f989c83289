/*
 * Displays the logged-in user's profile from the UserData held by BWApplication. Hobby and
 * introduction are edited through InputActivity, and two authentication screens can be opened from
 * here. onCreate fills the views from the cached userData right away, then DataInfoGetAsyncTask
 * calls DoctorInfoGet and runs refreshUI again on success. Saving builds a JSON object from
 * userData plus the two edited texts and sends it through SubmitInfoAsyncTask. A successful save
 * closes the screen. An OK result from either auth screen triggers a fresh info load.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {

    private ImageView mTopLeftIv;
    private TextView mNameEt, mSexEt, mHospitalEt, mDeptEt, mTitleEt,
            mHobbyEt, mIntroEt, mAuthProfessionEt, mAuthCardEt,
            mSubmitTv;

    /**
     * Request codes for startActivityForResult; both auth screens share AUTH_RESULT because a
     * result from either one only needs a reload.
     */
    private static final int HOBBY_RESULT = 2004;
    private static final int INTRO_RESULT = 2005;
    private static final int AUTH_RESULT = 2006;


    /**
     * This reference is read once, when the activity instance is constructed; refreshUI and the
     * save payload both use this same object.
     */
    UserData userData = BWApplication.getInstance().getUserData();
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.et_hobby:
                    // The current text goes out as "content", and onActivityResult reads the
                    // edited text back from the same "content" key.
                    Intent intent = new Intent(XHThis, InputActivity.class);
                    intent.putExtra("hint", "非必填");
                    intent.putExtra("isSingle", false);
                    intent.putExtra("title", "擅长");
                    intent.putExtra("content", mHobbyEt.getText().toString());
                    startActivityForResult(intent, HOBBY_RESULT);
                    break;
                case R.id.et_intro:
                    Intent intent1 = new Intent(XHThis, InputActivity.class);
                    intent1.putExtra("hint", "非必填");
                    intent1.putExtra("isSingle", false);
                    intent1.putExtra("title", "简介");
                    intent1.putExtra("content", mIntroEt.getText().toString());
                    startActivityForResult(intent1, INTRO_RESULT);
                    break;
                case R.id.et_auth_professior:
                    Intent intent2 = new Intent(XHThis, AuthProfessionActivity.class);
                    startActivityForResult(intent2, AUTH_RESULT);
                    break;
                // The card-auth screen opens only when Idt_auth_status is not 1; with status 1 or
                // a null userData the tap does nothing.
                case R.id.et_auth_card:
                    if (userData != null) {
                        if (userData.getIdt_auth_status() != 1) {
                            Intent intent3 = new Intent(XHThis, AuthCardActivity.class);
                            startActivityForResult(intent3, AUTH_RESULT);
                        }
                    }
                    break;
                // Only Remark and Introduction are taken from the screen; every other field is
                // copied from userData, and pkid is the stored user id parsed with
                // Integer.valueOf.
                case R.id.public_bottom_tv:

                    String remark = mHobbyEt.getText().toString();
                    String introduction = mIntroEt.getText().toString();

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("pkid", Integer.valueOf(PreferenceUtils.getInstance().getUserObjId()));
                        jsonObj.put("Name", userData.getName());
                        jsonObj.put("Gender", userData.getGender());

                        jsonObj.put("HispitalId", userData.getHispitalId());
                        jsonObj.put("HispitalName", userData.getHospitalName());
                        jsonObj.put("CustName", userData.getCustName());
                        jsonObj.put("Title", userData.getTitle());
                        jsonObj.put("Introduction", introduction);
                        jsonObj.put("Remark", remark);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    LogUtil.log("i", "SubmitInfoAsyncTask===", jsonObj.toString());

                    // The JSON is passed as a string and arrives as params[0] in doInBackground.
                    new SubmitInfoAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), jsonObj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_personinfo);

        findViews();
        setViews();

        new DataInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("个人信息");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mNameEt = (TextView) findViewById(R.id.et_name);
        mSexEt = (TextView) findViewById(R.id.et_sex);
        mHospitalEt = (TextView) findViewById(R.id.et_hospital);
        mDeptEt = (TextView) findViewById(R.id.et_dept);
        mTitleEt = (TextView) findViewById(R.id.et_title);
        mHobbyEt = (TextView) findViewById(R.id.et_hobby);
        mIntroEt = (TextView) findViewById(R.id.et_intro);
        mAuthProfessionEt = (TextView) findViewById(R.id.et_auth_professior);
        mAuthCardEt = (TextView) findViewById(R.id.et_auth_card);
        mSubmitTv = (TextView) findViewById(R.id.public_bottom_tv);
        mSubmitTv.setText("保存");
    }

    private void setViews() {
        // Of these views, onClick has cases only for hobby, intro, the two auth fields and save;
        // taps on the others fall through the switch.
        mNameEt.setOnClickListener(onClick);
        mSexEt.setOnClickListener(onClick);
        mHospitalEt.setOnClickListener(onClick);
        mDeptEt.setOnClickListener(onClick);
        mTitleEt.setOnClickListener(onClick);
        mHobbyEt.setOnClickListener(onClick);
        mIntroEt.setOnClickListener(onClick);
        mAuthProfessionEt.setOnClickListener(onClick);
        mAuthCardEt.setOnClickListener(onClick);
        mSubmitTv.setOnClickListener(onClick);

        // Fills the fields from the cached userData before the network load finishes, so the
        // screen is not empty while loading.
        refreshUI();
    }

    /**
     * Each profile field is shown by string concatenation. Auth statuses 0 and 1 are drawn in
     * text_black, 2 and 3 in red, and any other value leaves the label as it was.
     */
    private void refreshUI() {
        if (userData != null) {
            mNameEt.setText("" + userData.getName());
            mSexEt.setText("" + userData.getGender());
            mHospitalEt.setText("" + userData.getHospitalName());
            mDeptEt.setText("" + userData.getCustName());
            mTitleEt.setText("" + userData.getTitle());
            mHobbyEt.setText("" + userData.getRemark());
            mIntroEt.setText("" + userData.getIntroduction());
            switch (userData.getAuth_Status()) { //0 未认证 1 认证中 2 已认证 3 已驳回
                case 0:
                    mAuthProfessionEt.setText("未认证");
                    mAuthProfessionEt.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                    break;
                case 1:
                    mAuthProfessionEt.setText("认证中");
                    mAuthProfessionEt.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                    break;
                case 2:
                    mAuthProfessionEt.setText("已认证");
                    mAuthProfessionEt.setTextColor(Color.RED);
                    break;
                case 3:
                    mAuthProfessionEt.setText("认证失败");
                    mAuthProfessionEt.setTextColor(Color.RED);
                    break;
            }

            switch (userData.getIdt_auth_status()) { //0 未认证 1 认证中 2 已认证 3 已驳回
                case 0:
                    mAuthCardEt.setText("未认证");
                    mAuthCardEt.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                    break;
                case 1:
                    mAuthCardEt.setText("认证中");
                    mAuthCardEt.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                    break;
                case 2:
                    mAuthCardEt.setText("已认证");
                    mAuthCardEt.setTextColor(Color.RED);
                    break;
                case 3:
                    mAuthCardEt.setText("认证失败");
                    mAuthCardEt.setTextColor(Color.RED);
                    break;
            }
        }
    }


    /**
     * Reloads the profile; on a non-success status it only closes the loading dialog, with no
     * toast, and the fields keep their values.
     */
    private class DataInfoGetAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi = new UserApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // The request uses the stored user id, the same id that the save payload sends as
            // pkid.
            return userApi.DoctorInfoGet(PreferenceUtils.getInstance().getUserObjId());
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                refreshUI();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Sends the profile JSON from params[0] and reports success or failure on the main thread.
     */
    private class SubmitInfoAsyncTask extends AsyncTask<String, String, String> {

        UserApi userApi = new UserApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {

            return userApi.updateDoctorPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            LoadingDialog.getInstance(XHThis).stop();
            // Success closes the screen through requestSuccess; failure shows the returned status
            // as a toast and keeps the screen open for another try.
            if (result.equals("Request Success")) {
                requestSuccess();
            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Hobby and intro updates change only the views, and
        // the save button later reads them back from there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case HOBBY_RESULT:
                    String hobby = data.getStringExtra("content");
                    mHobbyEt.setText("" + hobby);
                    break;
                case INTRO_RESULT:
                    String intro = data.getStringExtra("content");
                    mIntroEt.setText("" + intro);
                    break;
                case AUTH_RESULT:
                    // A result from either auth screen reloads the profile so the two status
                    // labels can be redrawn.
                    new DataInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void requestSuccess() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
