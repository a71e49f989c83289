/*
 * Runs the phone-number registration screen, which collects a phone number, a password, a password
 * confirmation and an SMS code, and enables the confirm button only when all four fields are
 * non-empty. Tapping the code button checks the phone number and runs AuthCodeGetAsyncTask on the
 * application executor. On success it starts a 60-step countdown that a main-thread Handler
 * drives, relabelling the button about once a second. Confirm runs a chain of checks, then
 * RegisterAsyncTask; on success it opens RegisterStep2Activity with isRegister set to true and
 * closes this screen. Rule text is fetched once by RuleGetAsyncTask, cached in ruleContent and
 * shown in a popup that dims the window. onCreate must call findViews before setViews, because the
 * listeners use the fields that findViews assigns.
 */
package com.elrivia.be.act.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.XhViewUtlis;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All of the view fields, the flags and the countdown state live on the UI thread: listeners,
 * AsyncTask onPostExecute callbacks and the Handler runnable all run there.
 */
public class RegisterActivity extends BaseActivity{
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;

    private EditText mAccountEt;
    private EditText mPasswordEt;
    private EditText mCodeEt;

    private TextView mCodeTv;
    private TextView mRegisterTv;

    /**
     * The check icon shows a tick or a cross for the phone format. The clear icons are shown only
     * while their field holds text.
     */
    private ImageView mAccCheckIv,mAccClearIv,mPwdShowIv,mPwdClearIv;


    /**
     * Binds every view field, including the confirm-password views declared further down. It must
     * run before setViews, which would otherwise hit null fields.
     */
    private void findViews(){
        ((TextView) findViewById(R.id.tv_title)).setText("注册");
        findViewById(R.id.common_top_bar_rl).setBackgroundColor(ContextCompat.getColor(XHThis,R.color.white));
        mTopLeftIv= (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mTopRightTv= (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("隐私保护");
        mTopRightTv.setOnClickListener(onClick);
        // The privacy entry ends up hidden even though its listener is attached, so the right_tv
        // case in onClick is reachable only if this visibility changes.
        mTopRightTv.setVisibility(View.GONE);

        mAccountEt= (EditText) findViewById(R.id.mobile_et);
        mPasswordEt= (EditText) findViewById(R.id.password_et);
        mCodeEt= (EditText) findViewById(R.id.code_et);
        mPwdConfirmEt= (EditText) findViewById(R.id.password_confirm_et);
        mCodeTv= (TextView) findViewById(R.id.code_tv);
        mRegisterTv= (TextView) findViewById(R.id.tv_confirm);

        mAccCheckIv= (ImageView) findViewById(R.id.iv_account_check);
        mAccClearIv= (ImageView) findViewById(R.id.iv_account_clear);
        mPwdShowIv= (ImageView) findViewById(R.id.iv_pwd_show);
        mPwdClearIv= (ImageView) findViewById(R.id.iv_pwd_clear);
        mPwdShowConfirmIv= (ImageView) findViewById(R.id.iv_pwd_show_confirm);
        mPwdClearConfirmIv= (ImageView) findViewById(R.id.iv_pwd_clear_confirm);

        // The confirm button starts in its disabled look, because all four fields are empty on
        // entry.
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRegisterTv, false);
    }

    /**
     * Attaches the shared click listener and one TextWatcher per input. Each watcher passes its
     * own new text plus the current text of the other three fields to checkEdit, so the button
     * state follows every keystroke in any field.
     */
    private void setViews(){
        mCodeTv.setOnClickListener(onClick);
        mRegisterTv.setOnClickListener(onClick);
        mAccClearIv.setOnClickListener(onClick);
        mPwdShowIv.setOnClickListener(onClick);
        mPwdClearIv.setOnClickListener(onClick);
        mPwdShowConfirmIv.setOnClickListener(onClick);
        mPwdClearConfirmIv.setOnClickListener(onClick);


        //输入框变化,改变注册按钮背景颜色
        mCodeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEdit(s.toString(), mPwdConfirmEt.getText().toString(),mPasswordEt.getText().toString(),mAccountEt.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //输入框变化,改变注册按钮背景颜色
        mAccountEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEdit(s.toString(), mPwdConfirmEt.getText().toString(),mPasswordEt.getText().toString(),mCodeEt.getText().toString());
                // The clear icon is shown only while the phone field is non-empty, so clearing it
                // hides the icon again through this same watcher.
                if(s.length()>0){
                    mAccClearIv.setVisibility(View.VISIBLE);
                }else{
                    mAccClearIv.setVisibility(View.GONE);
                }
                // onTextChanged runs after the edit has been applied, so checkAccountFormatNoTip,
                // which reads mAccountEt itself, sees the new text. No toast is shown while the
                // user is typing.
                if(!checkAccountFormatNoTip()){
                    mAccCheckIv.setImageResource(R.drawable.ic_acc_wrong_blue);
                }else{
                    mAccCheckIv.setImageResource(R.drawable.ic_acc_ok);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEdit(s.toString(), mPwdConfirmEt.getText().toString(),mAccountEt.getText().toString(),mCodeEt.getText().toString());
                // Mirrors the phone field: the password clear icon tracks whether the password
                // field has any text.
                if(s.length()>0){
                    mPwdClearIv.setVisibility(View.VISIBLE);
                }else{
                    mPwdClearIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPwdConfirmEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEdit(s.toString(), mPasswordEt.getText().toString(),mAccountEt.getText().toString(),mCodeEt.getText().toString());
                if(s.length()>0){
                    mPwdClearConfirmIv.setVisibility(View.VISIBLE);
                }else{
                    mPwdClearConfirmIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Only the lengths matter: the button is enabled exactly when all four strings are non-empty.
     * Callers pass the other fields in differing orders, which cannot change the result. Example:
     * ("1", "", "x", "y") gives disabled; ("1", "a", "x", "y") gives enabled.
     */
    private void checkEdit(String code,String pwdConfirm,String pwd,String acc){
        if(code.length()>0&&pwdConfirm.length()>0&& acc.length()>0 && pwd.length()>0){
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRegisterTv, true);
        }else{
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mRegisterTv, false);
        }
    }


    /**
     * Dispatches every clickable view in the screen by its id.
     */
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.right_tv://隐私保护
                    // An empty ruleContent means the rules have not been loaded yet. The first tap
                    // fetches them, and later taps reuse the cached text.
                    if(StringUtil.isEmpty(ruleContent)){
                        new RuleGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{});
                    }else{
                        showRulePopWindow();
                    }
                    break;
                case R.id.iv_account_clear:
                    mAccountEt.setText("");
                    break;
                case R.id.iv_pwd_show://显示隐藏密码
                    // Flips the visibility state, then applies it to the icon and the input type
                    // in refreshPwdUI.
                    isShowPwd=!isShowPwd;
                    refreshPwdUI();
                    break;
                case R.id.iv_pwd_clear:
                    mPasswordEt.setText("");
                    break;
                case R.id.iv_pwd_show_confirm:
                    isShowPwdConfrim=!isShowPwdConfrim;
                    refreshPwdConfirmUI();
                    break;
                case R.id.iv_pwd_clear_confirm:
                    mPwdConfirmEt.setText("");
                    break;
                case R.id.tv_confirm:
                    // These three values become params[0], params[1] and params[2] of
                    // RegisterAsyncTask, in this order.
                    String account=mAccountEt.getText().toString();
                    String pwd=mPasswordEt.getText().toString();
                    String authCode=mCodeEt.getText().toString();
                    // The checks run in a fixed order: phone format, then both passwords present
                    // and equal, then password strength, then code present. Each failing check
                    // shows its own toast and returns, so only the first problem is reported.
                    if(!checkAccountFormat()){
                        return;
                    }
                    if(!checkPwdFormat()){
                        return;
                    }
                    // The strength rule is decided by FunctionHelper.isFormatPassword. The toast
                    // describes a minimum of eight characters mixing letters, digits and special
                    // characters.
                    if(!FunctionHelper.isFormatPassword(pwd)){
                        Toast.makeText(XHThis,"密码至少8位，需包含字母、数字和特殊字符组合",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!checkAuthCode()){
                        return;
                    }

                    //发送注册请求
                    new RegisterAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{account, pwd,authCode});
                    break;
                case R.id.code_tv:
                    // The phone number is passed as the only parameter to AuthCodeGetAsyncTask.
                    String phone=mAccountEt.getText().toString();
                    if(!checkAccountFormat()){
                        return;
                    }
                    // False while a request is pending and during a countdown, so taps on the code
                    // button send no request until the countdown finishes.
                    if(isAuthCodeBtnEnable){
                        // The flag is cleared before the task starts, so a second tap during the
                        // network call sends nothing. It becomes true again on the failure
                        // branches of AuthCodeGetAsyncTask.onPostExecute, or when
                        // refreshGetAuthCodeBtn sees count reach zero.
                        isAuthCodeBtnEnable=false;
                        new AuthCodeGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[]{phone});
                    }
                    break;
            }


        }
    };

    /**
     * Both flags start false, matching the masked input type the layout is expected to use, so the
     * first tap reveals the text.
     */
    private boolean isShowPwd=false;
    private boolean isShowPwdConfrim=false;
    private EditText mPwdConfirmEt;
    private ImageView mPwdShowConfirmIv;
    private ImageView mPwdClearConfirmIv;


    /**
     * Switches between the visible-password and password input types and swaps the eye icon.
     * Changing the input type can move the cursor, so the cursor is set again afterwards. It uses
     * the trimmed length, so for "abc  " (length 5) the cursor lands at 3.
     */
    private void refreshPwdUI(){
        if(isShowPwd){
            //密码可见
            mPwdShowIv.setImageResource(R.drawable.ic_eye_show);
            mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
            mPasswordEt.setSelection(mPasswordEt.getText().toString().trim().length());
        }else{
            mPwdShowIv.setImageResource(R.drawable.ic_eye_hide);
            mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            mPasswordEt.setSelection(mPasswordEt.getText().toString().trim().length());
        }
    }

    /**
     * Same toggle as refreshPwdUI, applied to the confirmation field and driven by
     * isShowPwdConfrim.
     */
    private void refreshPwdConfirmUI(){
        if(isShowPwdConfrim){
            //密码可见
            mPwdShowConfirmIv.setImageResource(R.drawable.ic_eye_show);
            mPwdConfirmEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
            mPwdConfirmEt.setSelection(mPwdConfirmEt.getText().toString().trim().length());
        }else{
            mPwdShowConfirmIv.setImageResource(R.drawable.ic_eye_hide);
            mPwdConfirmEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            mPwdConfirmEt.setSelection(mPwdConfirmEt.getText().toString().trim().length());
        }
    }

    /**
     * 校验手机号是否正确（只做正则校验）
     */
    private boolean checkAccountFormatNoTip() {
        String inputMobile = mAccountEt.getText().toString();
        if(inputMobile!=null&&!inputMobile.equals("")){
            // Matches exactly 11 digits starting with 1. For example, "13812345678" passes, while
            // "1381234567" (10 digits) and "23812345678" fail.
            Pattern p = Pattern.compile("^1[0-9][0-9]\\d{8}$");
            Matcher m = p.matcher(inputMobile);
            return m.matches();
        }
        return false;
    }
    /**
     * Uses the same pattern as checkAccountFormatNoTip, but shows a toast that tells an empty
     * field apart from a malformed number.
     */
    private boolean checkAccountFormat(){
        String inputMobile = mAccountEt.getText().toString();
        if(inputMobile!=null&&!inputMobile.equals("")){
            Pattern p = Pattern.compile("^1[0-9][0-9]\\d{8}$");
            Matcher m = p.matcher(inputMobile);
            if (m.matches()) {
                return true;
            }else{
                Toast.makeText(XHThis,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            Toast.makeText(XHThis,"请输入手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Reports problems in this order: empty password, then empty confirmation, then mismatch. It
     * returns true only when both fields are non-empty and identical.
     */
    private boolean checkPwdFormat(){
        String inputPwd=mPasswordEt.getText().toString();
        if(inputPwd!=null&&!inputPwd.equals("")){
            String inputPwdConfirm=mPwdConfirmEt.getText().toString();
            if(inputPwdConfirm!=null&&!inputPwdConfirm.equals("")){
                // The comparison is exact, with no trimming, so "abc" and "abc " count as
                // different.
                if(!inputPwdConfirm.equals(inputPwd)){
                    Toast.makeText(XHThis,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    return true;
                }
            }else{
                Toast.makeText(XHThis,"确认密码不能为空",Toast.LENGTH_SHORT).show();
                return false;
            }

        }else{
            Toast.makeText(XHThis,"密码不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Only checks that the code is non-empty. Its length and content are left for the server to
     * judge.
     */
    private boolean checkAuthCode(){
        String inputAuthCode=mCodeEt.getText().toString();
        if(inputAuthCode!=null&&!inputAuthCode.equals("")){
            return true;
        }else{
            Toast.makeText(XHThis,"请输入验证码",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * doInBackground runs on the application executor, and onPostExecute runs on the UI thread,
     * where the toast and the navigation happen.
     */
    private class RegisterAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi=new UserApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return userApi.registerPost(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any result other than the success text is itself shown to the user as the message.
            if (result.equals("Request Success")) {
                requestSuccess();
            }else{
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * COUNTSEC is the countdown length in Handler steps. count holds the remaining steps. isAsked
     * records that a code has been sent at least once in this screen.
     */
    private final int COUNTSEC=60;
    private boolean isAsked=false;
    private int count=COUNTSEC;

    private boolean isAuthCodeBtnEnable=true;
    /**
     * Requests an SMS code for the given phone number. Each task owns its own UserApi, and
     * onPostExecute reads the response body from that instance.
     */
    private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String> {
        UserApi restApi=new UserApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.authCodeGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                // The body is read from the same UserApi instance after authCodeGet has returned,
                // so it belongs to this request.
                String content=restApi.getDataContent();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt returns 0 when retcode is missing, so a body without retcode is
                    // treated as a successful send.
                    int retcode=jsonObject.optInt("retcode");
                    String retmsg=jsonObject.optString("retmsg");
                    //只有 retcode 为 1 时视为发送失败
                    if(retcode==1){
                        if(StringUtil.isEmpty(retmsg)){
                            retmsg="发送失败，请稍后重试";
                        }
                        Toast.makeText(XHThis, retmsg, Toast.LENGTH_SHORT).show();
                        isAuthCodeBtnEnable=true;
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // count is reset before the countdown starts, because each run of the runnable
                // decrements it first. Clearing the code field discards any code from an earlier
                // request.
                mCodeEt.setText("");
                count=COUNTSEC;
                isAsked=true;
                startCountingTask();
                Toast.makeText(XHThis, "验证码已发送，请查收", Toast.LENGTH_SHORT).show();
            }else{
                isAuthCodeBtnEnable=true;
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    private Handler mHandler=new Handler();

    /**
     * Decrements count, then redraws the button, and repeats every 1000 ms while count stays above
     * zero. Trace: count 60 becomes 59 at the first run, 300 ms after start, which shows "59s".
     * The run that brings count to 0 restores the button and schedules nothing more, so the wait
     * lasts about 59.3 seconds.
     */
    private Runnable TimeCountingTask =new Runnable() {
        @Override
        public void run() {
            count--;
            refreshGetAuthCodeBtn();
            if(count>0){
                mHandler.postDelayed(TimeCountingTask,1000);
            }
        }
    };

    /**
     * The first tick comes after 300 ms rather than a full second, so the label changes almost at
     * once after a successful send.
     */
    private void startCountingTask(){
        try {
            mHandler.postDelayed(TimeCountingTask,300);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes any pending tick. It is called when the countdown ends and from onDestroy, so no
     * tick touches views after the screen is gone.
     */
    private void removeCountingTask(){
        try {
            mHandler.removeCallbacks(TimeCountingTask);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //刷新发送验证码按钮
    private void refreshGetAuthCodeBtn(){
        // Only after a send does the countdown branch apply. A positive count keeps the button
        // inert and grey with the seconds shown, and zero restores it.
        if(isAsked){
            if(count>0){
                isAuthCodeBtnEnable=false;
                mCodeTv.setText(count+"s");
                mCodeTv.setClickable(false);
                mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg_un);
            }else{
                isAuthCodeBtnEnable=true;
                mCodeTv.setText("获取验证码");
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
                removeCountingTask();
            }
        }else{
            // Before any send, the button keeps its default enabled look and label.
            mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
            mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
            isAuthCodeBtnEnable=true;
            mCodeTv.setText("获取验证码");
            mCodeTv.setClickable(true);
        }
    }

    /**
     * Moves to the second registration step, flagged as a registration flow, and finishes this
     * activity so that going back does not return to the form.
     */
    private void requestSuccess(){
        Intent intent=new Intent(XHThis, RegisterStep2Activity.class);
        intent.putExtra("isRegister",true);
        startActivity(intent);
        finish();

    }



    /**
     * Cache for the rule text. An empty string means it has not been fetched, which onClick uses
     * to decide whether to run RuleGetAsyncTask.
     */
    private String ruleContent="";
    private class RuleGetAsyncTask extends AsyncTask<String, String, String> {
        MasterApi restApi=new MasterApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.protocolRuleGet();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                // Stored before the popup is shown, so later taps show the cached text without
                // another request.
                ruleContent=restApi.getDataContent();
                try {
                    showRulePopWindow();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Builds a full-width popup holding the rule text, dims the window behind it and restores the
     * dimming on dismiss. The popup is created with focus, so it takes input while it is open.
     */
    private void showRulePopWindow() {

        View parent = LayoutInflater.from(this).inflate(R.layout.pop_register_rule, null);
        final PopupWindow popupWindow = new PopupWindow(parent,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView cancelTv = (TextView) parent.findViewById(R.id.tv_cancel);
        EditText titleTv = (EditText) parent.findViewById(R.id.tv_content);
        // Concatenating with "" turns the Spanned from Html.fromHtml into a plain String, so tags
        // are stripped and no styling survives.
        titleTv.setText(""+Html.fromHtml(ruleContent));
        cancelTv.setOnClickListener(v -> popupWindow.dismiss());
        // Together with the focusable popup, this lets a touch outside the popup dismiss it. The
        // dismiss listener below then undoes the dimming.
        popupWindow.setOutsideTouchable(true);
        try {
            parent.measure(0,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window is dimmed before the popup appears. Every way of dismissing it goes through
        // the dismiss listener, which sets alpha back to 1.
        backgroundAlpha(0.7f);
        //居中显示
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //popwindow消失的时候把背景透明度还原
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_register);
        findViews();
        setViews();
    }


    @Override
    protected void onDestroy() {
        removeCountingTask();
        super.onDestroy();
    }

}
