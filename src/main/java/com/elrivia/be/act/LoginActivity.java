/*
 * Runs the login screen. On create it clears cached session data, fills the account and password
 * fields from preferences, and starts the network-state service. While
 * BWApplication.isNoProtocol() is true, it shows the agreement dialog and blocks every button. A
 * valid login saves the credentials and runs LogonAsyncTask on the application executor. The
 * task's response is routed by data.status to goNext or an account-state popup; goNext either
 * opens MainActivity, sends the user to activation, or offers to force another session offline by
 * re-running the task with flag "1".
 */
package com.elrivia.be.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.AppManager;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.register.AgreementActivity;
import com.elrivia.be.act.register.ForgetPassowrdActivity;
import com.elrivia.be.act.register.RegisterActivity;
import com.elrivia.be.act.register.RegisterStep2Activity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.dialog.PublicDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.utils.XhViewUtlis;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

//登陆
public class LoginActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that same instance,
     * so destroying an older LoginActivity cannot null out a newer one.
     */
    static LoginActivity mInstance;
    TextView mLogonBtn,                 //登陆按钮
            mRegisterTv,                //注册按钮
            mForgetPwdTv;               //忘记密码按钮


    EditText mAccountEt,                                        //账号输入
            mPasswordEt;                                        //密码输入

    ImageView mAccCheckIv,                  //账号是否合法 图片
            mAccClearIv,                    //账号清空 图片按钮
            mPwdShowIv,                     //密码是否显示 图片按钮
            mPwdClearIv;                    //密码清空 图片按钮
    /**
     * Toggled by the eye icon in the click listener; refreshPwdUI reads it to choose the icon and
     * the password input type.
     */
    boolean isShowPwd = false;      //密码是否显示

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.act_logon);
        mInstance = this;
        //每次退出重新登录，不要读缓存数据
        BWApplication.getInstance().logoutResetData();
        findViews();
        setViews();

        // A failure to start the service is printed and ignored, so the login screen still comes
        // up.
        try {
            startService(new Intent(XHThis, ListenNetState.class));//开启自动查询网络状态的服务
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRegisterTv.post(() -> {
            if (BWApplication.isNoProtocol()) {//服务协议
                showProtocolDialog();
            }
        });
    }

    /**
     * Builds the agreement message with two clickable spans, each opening AgreementActivity with a
     * different Extra_Type. Only the positive button writes the preference; 暂不使用 does nothing, so
     * the dialog can appear again on the next button click or the next onCreate.
     */
    private void showProtocolDialog() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        //添加服务协议点击文字
        SpannableString agreement = new SpannableString("《服务协议》");
        // The span covers the whole bracketed title (0 to length) and draws it in the main colour
        // without an underline, so it reads as a link.
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_main));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                //添加协议点击事件
                Intent intent2 = new Intent(XHThis, AgreementActivity.class);
                intent2.putExtra(AgreementActivity.Extra_Type, AgreementActivity.TYPE_PROTOCOL);
                startActivity(intent2);
            }
        }, 0, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私文字
        SpannableString secret = new SpannableString("《隐私政策》");
        secret.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_main));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                //添加协议点击事件
                Intent intent2 = new Intent(XHThis, AgreementActivity.class);
                intent2.putExtra(AgreementActivity.Extra_Type, AgreementActivity.TYPE_PERSONAL_INFO);
                startActivity(intent2);
            }
        }, 0, secret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append("请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，" +
                "包括但不限于；为了向你提供医疗信息服务，需要收集你的设备信息、  " +
                "操作日志等个人信息，你可以在\"\"设置中查看、变更、删除个人信息并管理你的授权。  你可以阅读");
        // Appending a SpannableString to a SpannableStringBuilder keeps its ClickableSpan, so the
        // two titles stay tappable inside the longer message.
        stringBuilder.append(agreement);
        stringBuilder.append("，");
        stringBuilder.append(secret);
        stringBuilder.append("了解详细信息。如果你同意，请点击\"同意\"开  始接受我们的服务。");
        PublicDialog.getInstance(this)
                .setType(PublicDialog.Title_TYPE)
                .setHasTittle(true)
                .setTitle("服务协议和隐私政策")
                .setMessage(stringBuilder)
                .setNegative("暂不使用", (dialog) -> {
                })
                .setPositive("同意", (dialog) -> {//不再显示
                    // saveProtocol(false) is the only place in this screen that changes the stored
                    // protocol answer.
                    PreferenceUtils.getInstance().saveProtocol(false);
                }).show();

    }

    private void findViews() {
        mAccountEt = (EditText) findViewById(R.id.et_logon_account);//账号
        mPasswordEt = (EditText) findViewById(R.id.et_logon_password);//密码
        mLogonBtn = (TextView) findViewById(R.id.tv_logon_submit);//登陆

        // The login button starts disabled; setViews ends with a checkEdit call that re-evaluates
        // it against any prefilled text.
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mLogonBtn, false);
        mRegisterTv = (TextView) findViewById(R.id.tv_logon_register);//注册
        mForgetPwdTv = (TextView) findViewById(R.id.tv_logon_forgotpwd);//忘记密码

        mAccCheckIv = (ImageView) findViewById(R.id.iv_account_check);//账号是否合法 图片
        mAccClearIv = (ImageView) findViewById(R.id.iv_account_clear);//账号清空 图片按钮
        mPwdShowIv = (ImageView) findViewById(R.id.iv_pwd_show);//密码是否显示 图片按钮
        mPwdClearIv = (ImageView) findViewById(R.id.iv_pwd_clear);//密码清空 图片按钮
        //下划线
        mForgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    /**
     * Wires every clickable view to the shared onClick listener, prefills stored credentials, and
     * attaches the watchers that keep the login button state in step with both fields.
     */
    private void setViews() {
        mLogonBtn.setOnClickListener(onClick);
        mForgetPwdTv.setOnClickListener(onClick);
        mRegisterTv.setOnClickListener(onClick);
        mAccClearIv.setOnClickListener(onClick);
        mPwdShowIv.setOnClickListener(onClick);
        mPwdClearIv.setOnClickListener(onClick);

        // 账号
        String account = PreferenceUtils.getInstance().getAccount();
        if (account != null && !account.equals("")) {
            mAccountEt.setText(account);
            // Puts the cursor after the prefilled account rather than at position 0.
            mAccountEt.setSelection(account.length());
        }

        // 密码
        String pwd = PreferenceUtils.getInstance().getPwd();
        if (pwd != null && !pwd.equals("")) {
            mPasswordEt.setText(pwd);
            mPasswordEt.setSelection(pwd.length());
        } else {
            // An empty or missing stored password leaves the field explicitly blank.
            mPasswordEt.setText("");
        }
        // Action id 4 is EditorInfo.IME_ACTION_SEND and key code 66 is KeyEvent.KEYCODE_ENTER on
        // key down; either submits the login, and returning true consumes the event.
        mPasswordEt.setOnEditorActionListener((v, actionId, event) -> {
            // enter键的事件
            if (actionId == 4 || (event != null && event.getKeyCode() == 66
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                loginEvent();
                return true;
            }
            return false;
        });

        mAccountEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The account is checked untrimmed but the password trimmed, so account "abc" with
                // password "  " gives lengths 3 and 0 and keeps the button disabled.
                checkEdit(s.toString(), mPasswordEt.getText().toString()
                        .trim());
            }

        });


        mPasswordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                checkEdit(s.toString(), mAccountEt.getText().toString().trim());
            }

        });
        checkEdit(mAccountEt.getText().toString(), mPasswordEt.getText().toString()
                .trim());
    }

    /**
     * Enables the login button only when both strings are non-empty; the callers decide whether
     * the strings are trimmed.
     */
    private void checkEdit(String account, String password) {
        boolean statu = account.length() > 0 && password.length() > 0 ? true
                : false;
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mLogonBtn, statu);
    }

    @Override
    public String resourceString(int id) {
        // Resolves strings through the application instance instead of this activity's resources.
        return BWApplication.getInstance().resourceString(id);
    }

    /**
     * 刷新界面
     */
    private void refreshPwdUI() {
        // Switching the input type between visible and hidden password changes the eye icon to
        // match isShowPwd.
        if (isShowPwd) {
            mPwdShowIv.setImageResource(R.drawable.ic_eye_show);
            mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {
            mPwdShowIv.setImageResource(R.drawable.ic_eye_hide);
            mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        }
        // Moves the cursor to the end of the trimmed text, so "ab " places it at 2, before the
        // trailing space.
        mPasswordEt.setSelection(mPasswordEt.getText().toString().trim().length());
    }

    // onclick listener
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Every click is gated on the protocol: while it is unaccepted, even the clear and eye
            // buttons only reopen the agreement dialog.
            if (BWApplication.isNoProtocol()) {
                showProtocolDialog();
                return;
            }

            int id = v.getId();
            if (id == R.id.tv_logon_submit) {//登陆
                loginEvent();
            } else if (id == R.id.iv_account_clear) {
                mAccountEt.setText("");
            } else if (id == R.id.iv_pwd_show) {
                isShowPwd = !isShowPwd;
                refreshPwdUI();
            } else if (id == R.id.iv_pwd_clear) {
                mPasswordEt.setText("");
            } else if (id == R.id.tv_logon_register) {//注册
                Intent intent = new Intent(XHThis, RegisterActivity.class);
                startActivity(intent);
            } else if (id == R.id.tv_logon_forgotpwd) {//忘记密码
                // ForgetPassowrdActivity receives type 0 here.
                Intent intentforget = new Intent(XHThis, ForgetPassowrdActivity.class);
                //0:表示忘记密码、1：表示是修改密码
                intentforget.putExtra("type", 0);
                startActivity(intentforget);
            }
        }
    };

    /**
     * Validates the raw, untrimmed field values; only when both are non-empty does it save them to
     * preferences and start the login.
     */
    private void loginEvent() {
        String account = mAccountEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        if (account.equals("")) {
            Toast.makeText(XHThis, resourceString(R.string.logon_error_account), Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(XHThis, resourceString(R.string.logon_error_password), Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden before the loading dialog from onPreExecute appears.
            closeInputMethod(mPasswordEt);
            PreferenceUtils.getInstance().saveAccount(account);
            PreferenceUtils.getInstance().savePassword(password);
            LogonAsyncTask task = new LogonAsyncTask();
            // Flag "0" is the normal attempt; showForceLogoutOtherAndLogin re-runs the task with
            // "1" after the user confirms.
            String flag = String.valueOf(0);
            task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), flag);
        }

    }

    /**
     * 关闭键盘输入
     */
    @Override
    protected void closeInputMethod(View view) {
        // Hides the soft keyboard attached to the given view's window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * onPreExecute shows the loading dialog on the main thread. doInBackground hands the flag
     * array to UserApi.LogonGet on the executor thread. onPostExecute parses the returned string
     * on the main thread. Each task builds its own UserApi.
     */
    private class LogonAsyncTask extends AsyncTask<String, String, String> {
        UserApi userApi;

        LogonAsyncTask() {
            this.userApi = new UserApi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingDialog.getInstance(XHThis).start("登录中...");

        }

        @Override
        protected String doInBackground(String... params) {
            return userApi.LogonGet(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading dialog is stopped before any branching, so it closes on every path,
            // including a JSON parse failure.
            LoadingDialog.getInstance(XHThis).stop();
            BWApplication.isShowExpire = false;
            // The literal "解析异常" is treated as an error marker from LogonGet rather than parsed as
            // JSON.
            if (result.equals("解析异常")) {
                ViewHub.showToast(XHThis, "解析异常");
            } else {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        // optInt gives 0 when status is absent, which routes to goNext. A status
                        // outside 0–3 matches no case, and nothing is shown.
                        int status = data.optInt("status");//0:通过，1:待激活，2:审核中，3:审核未通过
                        String servicePhone = data.optString("servicePhone");//客服电话
                        String checkMsg = data.optString("checkMsg");//审核信息
                        String pkid = data.optString("pkid");//申请id
                        switch (status) {

                            //0:通过
                            case 0:
                                //1.判断状态
                                goNext(jsonObj);
                                break;

                            //1:待激活
                            case 1:
                                showNoSafe(servicePhone, checkMsg, pkid, TYPE_NOACTIVATION);
                                break;

                            //2:审核中
                            case 2:
                                showNoSafe(servicePhone, checkMsg, pkid, TYPE_AUDITING);
                                break;

                            //3:审核未通过
                            case 3:
                                showNoSafe(servicePhone, checkMsg, pkid, TYPE_NO_PASS);
                                break;
                        }
                    } else {
                        // With no data object, the message is retmsg, or a fallback built from
                        // retcode; an empty retmsg with retcode 5 gives "请求失败,错误码:5".
                        String retmsg = jsonObj.optString("retmsg");
                        String msg = StringUtil.isEmpty(retmsg) ? "请求失败,错误码:" + jsonObj.optInt("retcode") : jsonObj.optString("retmsg");
                        ViewHub.showToast(XHThis, msg);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the user sees no toast, and the loading
                    // dialog is already closed.
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reached only for status 0 with a non-null data object. On retcode 0 it stores check_status
     * first. Then -1 or 3 goes to RegisterStep2Activity and leaves this screen open, while any
     * other value, including 0 when the key is missing, completes the login.
     */
    private void goNext(JSONObject jsonObj) {
        if (jsonObj.optInt("retcode") == 0) {
            JSONObject data = jsonObj.optJSONObject("data");
            int check_status = data.optInt("check_status");//-1:初始化，0:通过，3:审核未通过
            //保存审核信息
            PreferenceUtils.getInstance().saveCheckStatus(check_status);
            if (check_status == -1 || check_status == 3) {
                //跳转到去激活界面
                startActivity(new Intent(XHThis, RegisterStep2Activity.class));
            } else {
                logonSuccess(check_status);
            }
        } else {
            int retcode = jsonObj.optInt("retcode");
            String retmsg = jsonObj.optString("retmsg");
            String msg = StringUtil.isEmpty(retmsg) ? "请求失败,错误码:" + retcode : retmsg;
            // Retcode 3 offers to force the other session offline; other non-zero codes just show
            // the message.
            if (retcode == 3) {
                showForceLogoutOtherAndLogin();
            } else {
                ViewHub.showShortToast(XHThis, msg);
            }
        }
    }

    /**
     * Clears the activity stack through AppManager, also finishes any MainActivity still
     * referenced by its static instance, then opens a new MainActivity with fromLogon and
     * checkStatus before finishing itself.
     */
    private void logonSuccess(int check_status) {
        AppManager.getInstance().killAllActivity();
        try {
            // An exception while finishing the old MainActivity is printed and does not stop the
            // new one from starting.
            if (MainActivity.mInstance != null) {
                MainActivity.mInstance.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(XHThis, MainActivity.class);
        intent.putExtra("fromLogon", true);
        intent.putExtra("checkStatus", check_status);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Only clears the static reference when this object is the one it holds.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a full-screen focusable popup asking whether to force the other assistant offline. 登录
     * dismisses it and re-runs LogonAsyncTask with flag "1"; cancel only dismisses it.
     */
    private void showForceLogoutOtherAndLogin() {
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.pop_tipwithcancle, null);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView okTv = (TextView) popupWindowView.findViewById(R.id.tv_item_ok);
        TextView cancelTv = (TextView) popupWindowView.findViewById(R.id.tv_item_cancel);
        TextView mContentTv = (TextView) popupWindowView.findViewById(R.id.tv_content);
        mContentTv.setText("当前有其他助理在线，是否登录并强制其下线？");
        okTv.setText("登录");
        //设置按钮的点击事件
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                LogonAsyncTask task = new LogonAsyncTask();
                String flag = String.valueOf(1);
                task.executeOnExecutor(BWApplication.getInstance().getExecutorService(), flag);
            }

        });
        cancelTv.setOnClickListener(v -> {
            //点击取消关闭dialog
            popupWindow.dismiss();
        });
        popupWindow.setOutsideTouchable(true);

        try {
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0 for both dimensions,
            // letting the view take its natural size before it is shown.
            popupWindowView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window is dimmed to 0.7 while the popup is up, and the dismiss listener restores it
        // to 1.0. The listener still fires because it is registered before any dismiss can happen.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0,
                0);
        popupWindow.setOnDismissListener(() -> {
            // popupWindow隐藏时恢复屏幕正常透明度
            backgroundAlpha(1.0f);

        });

    }

    /*
     * 设置弹窗背景透明度
     */
    @Override
    public void backgroundAlpha(float f) {
        // The alpha applies to this activity's whole window, not just the area behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    /**
     * status 类型
     */
    final static int TYPE_NOACTIVATION = 1;//未激活
    final static int TYPE_AUDITING = 2;//审核中
    final static int TYPE_NO_PASS = 3;//未通过

    /**
     * Builds the popup for account states 1–3; the type values equal the server status codes that
     * onPostExecute passes in. Only TYPE_NO_PASS shows checkMsg, on its own line above the service
     * phone. Tapping the background layout dismisses the popup without any action.
     */
    private void showNoSafe(String servicePhone, String checkMsg, String pkid, int type) {
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.pop_nosafe, null);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        RelativeLayout bgLayout = (RelativeLayout) popupWindowView.findViewById(R.id.all);
        TextView tv1 = (TextView) popupWindowView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) popupWindowView.findViewById(R.id.tv2);
        TextView tv3 = (TextView) popupWindowView.findViewById(R.id.tv3);
        switch (type) {
            case TYPE_NOACTIVATION:
                tv1.setText("账号未激活");
                tv2.setText("联系客服:" + servicePhone);
                tv3.setText("申请激活");
                tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                break;
            case TYPE_AUDITING:
                tv1.setText("账号激活审核中");
                tv2.setText("联系客服:" + servicePhone);
                tv3.setText("确定");
                tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                break;
            case TYPE_NO_PASS:
                tv1.setText("账号激活不通过");
                tv2.setText("原因:" + checkMsg + "\n" +
                        "联系客服:" + servicePhone);
                tv3.setText("确定");
                tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                break;
            // onPostExecute only passes types 1–3, so this branch leaves the layout's default
            // texts in place.
            default:
                break;
        }
        // The popup is dismissed, which restores the window alpha, before an activation request is
        // sent. The request is sent only for an unactivated account.
        tv3.setOnClickListener(v -> {
            //关闭弹窗
            popupWindow.dismiss();
            if (type == TYPE_NOACTIVATION) {//申请激活
                activationApp(pkid);
            }

        });
        bgLayout.setOnClickListener((v) -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        try {
            popupWindowView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0,
                0);
        popupWindow.setOnDismissListener(() -> {
            // popupWindow隐藏时恢复屏幕正常透明度
            backgroundAlpha(1.0f);

        });
    }

    /**
     * Wraps the activation request in BaseHttpUtils.goAuthorization, which is given the onGo
     * callback and this activity. onGo posts {"pkid": pkid} as a UTF-8 JSON body to the no-cache
     * API and runs it through the RxUtil scheduler and result helpers. The subscription is
     * registered via addSubscribe, and onGo returns null.
     */
    private void activationApp(String pkid) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkid", pkid);

                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                            jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").activationApp(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "提交申请中...") {
                                @Override
                                public void onNext(Object noproDeviceList) {
                                    super.onNext(noproDeviceList);
                                    ViewHub.showivToast("已申请");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException is reported as 已申请, the same as
                                    // onNext; any other error shows 申请失败.
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("已申请");
                                    } else {
                                        ViewHub.showErrorToast("申请失败");
                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
}
