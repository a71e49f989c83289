/*
 * Runs the account-deletion flow: an agreement tick, an SMS-code popup, then the deletion request.
 * Tapping lineAgree flips the tick, and it is forced on when RemoveAccountTipActivity returns
 * RESULT_OK for REQ_AGREE. The confirm button opens the code popup only while the tick is set. In
 * the popup, the code button requests an SMS code for the stored account and starts a 60-second
 * countdown driven by mHandler. The popup's confirm button sends the entered code to the
 * cancellation endpoint. A successful deletion hides beforeMode and shows successMode, whose
 * goLogin button closes every activity and opens LoginActivity.
 */
package com.elrivia.be.act.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elrivia.be.AppManager;
import com.elrivia.be.R;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RemoveAccountActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout lineAgree;
    TextView goLogin;
    LinearLayout beforeMode;
    LinearLayout successMode;

    TextView agreeTip;

    ImageView ivAgree;

    TextView sure;

    /**
     * Request code matched in onActivityResult to recognise the return from the notice screen.
     */
    final int REQ_AGREE = 132;
    /**
     * Agreement state shared by onClick, onActivityResult and changeAgreeUI; it starts unticked
     * each time the screen is created.
     */
    boolean isAgree = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_account);
        findView();
        setView();
    }

    /**
     * Sets up the shared title bar as a back button titled for account deletion, and caches the
     * views the flow uses.
     */
    private void findView() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> {
            finish();
        });
        ((TextView) findViewById(R.id.title_tv)).setText("注销账号");
        lineAgree = findViewById(R.id.lineAgree);
        goLogin = findViewById(R.id.goLogin);
        beforeMode = findViewById(R.id.beforeMode);
        successMode = findViewById(R.id.successMode);
        agreeTip = findViewById(R.id.agreeTip);
        ivAgree = findViewById(R.id.ivAgree);
        sure = findViewById(R.id.sure);
    }

    private void setView() {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String textStr = "确认注销表示您已阅读以上内容并同意";
        stringBuilder.append(textStr);
        SpannableString firSpan = new SpannableString("《账号注销须知》");
        // Only the notice title is clickable; tapping it opens the notice screen for a result
        // instead of ticking the box directly.
        firSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_main));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                startActivityForResult(new Intent(XHThis, RemoveAccountTipActivity.class), REQ_AGREE);
            }
        }, 0, firSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(firSpan);
        agreeTip.setText(stringBuilder);
        agreeTip.setMovementMethod(LinkMovementMethod.getInstance());
        goLogin.setOnClickListener(this);
        lineAgree.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goLogin) {

            // All activities are closed first, so the login screen opens with none of the deletion
            // screens left behind it.
            AppManager.getInstance().killAllActivity();
            Intent mIntent = new Intent(XHThis, LoginActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.lineAgree) {
            // Each tap toggles the tick, so a second tap clears an agreement given through the
            // notice screen.
            isAgree = !isAgree;
            changeAgreeUI();
        } else if (v.getId() == R.id.sure) {
            // Deletion cannot start without agreement; the toast asks the user to tick the box.
            if (!isAgree) {
                Toast.makeText(XHThis, "请勾选同意协议", Toast.LENGTH_SHORT).show();
                return;
            }
            showGetCode();
        }
    }

    private void changeAgreeUI() {
        ivAgree.setBackgroundResource(isAgree ? R.drawable.oval_sel : R.drawable.oval_unsel);
    }

    /**
     * Both fields are reassigned each time the popup is built, so the countdown and the request
     * callbacks act on the most recently opened popup.
     */
    EditText inputCode;
    TextView mCodeTv;//获取验证码

    public void showGetCode() {
        // When isFastClick(1000) reports a repeat tap the method returns, so a double tap does not
        // stack two popups.
        if (FunctionHelper.isFastClick(1000)) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.pop_get_code, null, false);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView phone = (TextView) view.findViewById(R.id.phone);
        inputCode = (EditText) view.findViewById(R.id.inputCode);
        mCodeTv = (TextView) view.findViewById(R.id.mCodeTv);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        // The raw account is kept for the code request below; only the displayed copy is masked.
        String account = PreferenceUtils.getInstance().getAccount();
        // mask the middle digits of the phone number
        if (!StringUtil.isEmpty(account) && account.length() >= 11) {
            // Example: "12345678901" becomes "123" + "****" + "8901" = "123****8901". Accounts
            // shorter than 11 characters are shown unmasked.
            account = account.substring(0, 3) + "****" + account.substring(7);
        }
        phone.setText(account);
        LinearLayout mLlPopup = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.all);
        // Touches on the popup body hide the soft keyboard and are consumed by returning true.
        mLlPopup.setOnTouchListener((v, event) -> {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
        rl.setOnTouchListener((v, event) -> {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
        cancel.setOnClickListener(v -> {
            window.dismiss();
        });
        // Confirm rejects an empty code before calling cancellation, which reads the code at once,
        // so dismissing the window right after does not lose it.
        sure.setOnClickListener(v -> {
            if (StringUtil.isEmpty(inputCode.getText().toString())) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            cancellation();
            window.dismiss();
        });
        mCodeTv.setOnClickListener(v -> {
            // isAuthCodeBtnEnable is false while a countdown runs, so taps are ignored then. The
            // flag outlives the popup, so reopening the popup mid-countdown does not allow a new
            // request.
            if (isAuthCodeBtnEnable) {
                getMobileCode(PreferenceUtils.getInstance().getAccount());
            }
        });

        // The background dims to 0.7 while the popup is shown, and the dismiss listener restores
        // it to 1.
        backgroundAlpha(0.7f);

        window.setOutsideTouchable(true);
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Requests an SMS code inside BaseHttpUtils.goAuthorization; the type parameter is sent as the
     * string "10".
     */
    public void getMobileCode(String mobileStr) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("mobileno", mobileStr);
                    params.put("type", String.valueOf(10));
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).getMobileCode(params)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "发送中") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    inputCode.setText("");
                                    // Resetting count to COUNT_DESC and setting isAsked before
                                    // starting the task makes refreshGetAuthCodeBtn show the
                                    // countdown rather than the idle label.
                                    count = COUNT_DESC;
                                    isAsked = true;
                                    startCountingTask();
                                    Toast.makeText(XHThis, "验证码已发送，请查收", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException from the pipeline is handled exactly
                                    // like onNext: the countdown starts and the sent-code toast
                                    // appears. Errors that are neither this nor ApiException get
                                    // no toast here.
                                    if (t instanceof NullPointerException) {
                                        inputCode.setText("");
                                        count = COUNT_DESC;
                                        isAsked = true;
                                        startCountingTask();
                                        Toast.makeText(XHThis, "验证码已发送，请查收", Toast.LENGTH_SHORT).show();
                                    } else if (t instanceof ApiException) {
                                        String errorMsg = ((ApiException) t).getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }, XHThis);

    }


    /**
     * Countdown length in seconds, and the value count is reset to before each countdown.
     */
    final int COUNT_DESC = 60;
    //----------verification code-----------
    boolean isAsked = false;
    int count = COUNT_DESC;
    /**
     * Gate read by the code button listener; only refreshGetAuthCodeBtn changes it.
     */
    boolean isAuthCodeBtnEnable = true;

    /**
     * Created during activity construction, so it posts to the UI thread and the countdown may
     * update views directly.
     */
    private Handler mHandler = new Handler();

    private Runnable TimeCountingTask = new Runnable() {
        @Override
        public void run() {
            // Each run decrements before refreshing. Starting at 60, the first run shows "59s",
            // and the run that reaches 0 restores the button. With a 300 ms first delay and 1000
            // ms steps, that run comes about 59.3 s after the start.
            count--;
            refreshGetAuthCodeBtn();
            // Rescheduling stops once count reaches 0, so the task ends by itself.
            if (count > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void startCountingTask() {
        try {
            // Removing pending callbacks first keeps a single countdown chain, even when a new
            // code is requested while one is running.
            mHandler.removeCallbacks(TimeCountingTask);
            mHandler.postDelayed(TimeCountingTask, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCountingTask() {
        try {
            mHandler.removeCallbacks(TimeCountingTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshGetAuthCodeBtn() {

        // Before any code has been requested (isAsked false), the button shows the idle state.
        if (isAsked) {
            if (count > 0) {
                isAuthCodeBtnEnable = false;
                mCodeTv.setText(count + "s");
                mCodeTv.setClickable(false);
                mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg_un);
            } else {
                isAuthCodeBtnEnable = true;
                mCodeTv.setText("获取验证码");
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
                removeCountingTask();
            }

        } else {
            mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
            mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
            isAuthCodeBtnEnable = true;
            mCodeTv.setText("获取验证码");
            mCodeTv.setClickable(true);

        }
    }

    /**
     * Sends the entered code as the JSON object {"code": ...} to the cancellation endpoint inside
     * BaseHttpUtils.goAuthorization.
     */
    private void cancellation() {
        // The code is read synchronously here, before the caller dismisses the popup.
        String code = inputCode.getText().toString();
        if (StringUtil.isEmpty(code)) {
            Toast.makeText(XHThis, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);

                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());

                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).cancellation(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "正在注销") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);

                                    // Swapping the two containers is the only success feedback;
                                    // the user leaves through goLogin.
                                    beforeMode.setVisibility(View.GONE);
                                    successMode.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    if (t instanceof ApiException) {
                                        String errorMsg = ((ApiException) t).getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                    } else if (t instanceof NullPointerException) {

                                        // A NullPointerException is treated as a completed
                                        // deletion, the same as onNext.
                                        beforeMode.setVisibility(View.GONE);
                                        successMode.setVisibility(View.VISIBLE);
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQ_AGREE matters. It sets agreement to true rather than toggling it,
        // and backing out of the notice screen leaves the tick unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_AGREE) {
                isAgree = true;
                changeAgreeUI();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown before destruction keeps the pending runnable from updating the
        // popup's views afterwards.
        removeCountingTask();
        super.onDestroy();
    }
}
