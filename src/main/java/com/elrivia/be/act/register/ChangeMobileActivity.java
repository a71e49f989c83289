/*
 * Changes the account's phone number in two steps. First the new number is checked with
 * checkMobileFormat and an SMS code is requested (AuthCodeGetAsyncTask). Then the number and code
 * are submitted (UpdateMobileAsyncTask), and on success the number is saved as the account. The
 * isAuthCodeBtnEnable, isAsked and count fields are shared between the click handler, the code
 * task and the countdown Runnable. Together they block a second code request until the send fails
 * or the countdown ends.
 */
package com.elrivia.be.act.register;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.XhViewUtlis;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * 修改手机号: an SMS code is sent to the new number, and the number and code are submitted
 * (user/updateMobile). The new number becomes the stored login account.
 */
public class ChangeMobileActivity extends BaseActivity {

    private EditText mMobileEt;
    private EditText mCodeEt;
    private TextView mCodeTv;
    private TextView mSubmitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.change_mobile_activity);
        findViews();
        setViews();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("修改手机号");
        ((TextView) findViewById(R.id.tv_current_mobile)).setText("当前手机号：" + PreferenceUtils.getInstance().getAccount());
        mMobileEt = findViewById(R.id.mobile_et);
        mCodeEt = findViewById(R.id.code_et);
        mCodeTv = findViewById(R.id.code_tv);
        mSubmitTv = findViewById(R.id.tv_confirm);
        // Submit starts disabled and is enabled by the watcher below.
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, false);
    }

    private void setViews() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only while both fields are non-empty; format and code are checked
                // again when submit is clicked.
                XhViewUtlis.setBtn_Txt_Bg_Sate(XHThis, mSubmitTv,
                        mMobileEt.getText().length() > 0 && mCodeEt.getText().length() > 0);
            }
        };
        mMobileEt.addTextChangedListener(watcher);
        mCodeEt.addTextChangedListener(watcher);
        mCodeTv.setOnClickListener(v -> {
            // The flag is cleared before the task starts, so a second tap while the request is in
            // flight does nothing. Only a failed send or the end of the countdown sets it back to
            // true.
            if (checkMobileFormat() && isAuthCodeBtnEnable) {
                isAuthCodeBtnEnable = false;
                new AuthCodeGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
                        mMobileEt.getText().toString());
            }
        });
        mSubmitTv.setOnClickListener(v -> {
            if (!checkMobileFormat()) {
                return;
            }
            if (StringUtil.isEmpty(mCodeEt.getText().toString())) {
                Toast.makeText(XHThis, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            new UpdateMobileAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
                    mMobileEt.getText().toString(), mCodeEt.getText().toString());
        });
    }

    /**
     * 11 digits with a leading 1, as on the other account screens.
     */
    private boolean checkMobileFormat() {
        String mobile = mMobileEt.getText().toString();
        if (StringUtil.isEmpty(mobile)) {
            Toast.makeText(XHThis, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // ^1 plus two digits plus \d{8} is exactly 11 digits starting with 1. For example,
        // "13812345678" passes, while a 10-digit number or one starting with 2 fails with the
        // toast.
        if (!Pattern.compile("^1[0-9][0-9]\\d{8}$").matcher(mobile).matches()) {
            Toast.makeText(XHThis, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 获取短信验证码
    private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String> {
        UserApi restApi = new UserApi();

        @Override
        protected String doInBackground(String... params) {
            // Returns the request's status text; onPostExecute treats only "Request Success" as
            // sent.
            return restApi.authCodeGet(params[0]);
        }

        @Override
        protected void onPostExecute(String resultInfo) {
            if (resultInfo.equals("Request Success")) {
                // authCodeGet hands back the whole response; a non-zero retcode is a failure.
                try {
                    // Even with "Request Success", the body's retcode decides. A non-zero code
                    // shows retmsg, or a fallback when it is empty, then re-enables the button and
                    // skips the countdown.
                    JSONObject json = new JSONObject(restApi.getDataContent());
                    if (json.optInt("retcode") != 0) {
                        String msg = json.optString("retmsg");
                        Toast.makeText(XHThis, StringUtil.isEmpty(msg) ? "发送失败，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        isAuthCodeBtnEnable = true;
                        return;
                    }
                } catch (Exception e) {
                }
                // Starts the 60-second countdown. The first tick comes after 300 ms, and every
                // later tick comes 1000 ms after the one before.
                mCodeEt.setText("");
                count = COUNTSEC;
                isAsked = true;
                mHandler.postDelayed(timeCountingTask, 300);
                Toast.makeText(XHThis, "验证码已发送，请查收", Toast.LENGTH_SHORT).show();
            } else {
                // On failure the button is unlocked straight away and the status text is shown.
                isAuthCodeBtnEnable = true;
                Toast.makeText(XHThis, resultInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 提交新手机号
    private class UpdateMobileAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi = new UserApi();
        String mobile;

        @Override
        protected String doInBackground(String... params) {
            // The number is kept on the task so onPostExecute can store it once the server accepts
            // it.
            mobile = params[0];
            return userApi.updateMobilePost(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String resultInfo) {
            if (resultInfo.equals("Request Success")) {
                // The new number replaces the stored login account before the screen closes.
                PreferenceUtils.getInstance().saveAccount(mobile);
                Toast.makeText(XHThis, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(XHThis, resultInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 验证码倒计时
    private final int COUNTSEC = 60;
    private int count = COUNTSEC;
    private boolean isAsked = false;
    private boolean isAuthCodeBtnEnable = true;
    private Handler mHandler = new Handler();
    /**
     * Each run decrements count, then redraws the button, and schedules the next run only while
     * count is above zero. Trace: count 60 shows "59s" at the first tick, and at count 0 the
     * button goes back to "获取验证码" and is unlocked.
     */
    private Runnable timeCountingTask = new Runnable() {
        @Override
        public void run() {
            count--;
            refreshGetAuthCodeBtn();
            if (count > 0) {
                mHandler.postDelayed(timeCountingTask, 1000);
            }
        }
    };

    private void refreshGetAuthCodeBtn() {
        // isAsked stays false until a code is sent, so before that every refresh shows the enabled
        // state.
        if (isAsked && count > 0) {
            isAuthCodeBtnEnable = false;
            mCodeTv.setText(count + "s");
            mCodeTv.setClickable(false);
            mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg_un);
        } else {
            isAuthCodeBtnEnable = true;
            mCodeTv.setText("获取验证码");
            mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
            mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
            mCodeTv.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the Runnable does not touch the views after the activity is
        // destroyed.
        mHandler.removeCallbacks(timeCountingTask);
        super.onDestroy();
    }
}
