/*
 * Drives a password reset screen where the user enters an 11-digit mobile number, a new password
 * and an SMS code, then submits them to the server. Text watchers keep the submit button greyed
 * out until all three fields hold text. One shared click listener handles the back, clear,
 * show-password, get-code and submit taps. Requesting a code runs a background call, then starts a
 * 60-second countdown on a main-thread Handler that keeps the code button disabled. Submitting
 * checks each field in order, posts the reset in the background and, on success, logs out and
 * opens the login screen.
 */
package com.elrivia.be.act.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.AppManager;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.service.LogoutTask;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.XhViewUtlis;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPassowrdActivity extends BaseActivity{

	private ImageView mTopLeftIv;
	private EditText mAccountEt;
	private EditText mPasswordEt;
	private EditText mCodeEt;
	private TextView mSubmitTv;

	private ImageView mAccCheckIv;
	private ImageView mAccClearIv;
	private ImageView mPwdShowIv;
	private ImageView mPwdClearIv;

	private TextView mCodeTv;
	
	/**
	 * Flipped by the eye icon; refreshPwdUI reads it to choose visible or masked input.
	 */
	private boolean isShowPwd = false;
	private String titleTxt = "";
	/**
	 * Taken from the "type" intent extra, defaulting to 0; a value of 1 makes the code request use
	 * the verify-and-send call instead of the registered-number check.
	 */
	private int type;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_password_forget);

		// findViews must run first, because setViews attaches listeners to the views it looks up.
		this.findViews();
		this.setViews();
	}

	/**
	 * Enables submit only when all three strings are non-empty. Every argument gets the same
	 * length test, so the order in which the watchers pass the fields does not change the result.
	 */
	private void checkEdit( String account, String password, String code) {
		if (account.length() > 0 && password.length() > 0 && code.length() > 0) {
			// 可点击
			XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, true);
		} else {
			// 灰色.
			XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, false);
		}
	}

	private void findViews() {
		findViewById(R.id.common_top_bar_rl).setBackgroundColor(ContextCompat.getColor(XHThis, R.color.white));
		if(getIntent() != null){
			titleTxt = getIntent().getStringExtra("titleTxt");
			type = getIntent().getIntExtra("type", 0);
		}
		// If the title extra is absent, titleTxt is null; TextUtils.isEmpty treats that like an
		// empty string, so the default title is shown.
		if(TextUtils.isEmpty(titleTxt)){
			((TextView)findViewById(R.id.tv_title)).setText("忘记密码");
		}else{
			((TextView)findViewById(R.id.tv_title)).setText(titleTxt);
		}
		mTopLeftIv = (ImageView)findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);
		mAccountEt = (EditText)findViewById(R.id.mobile_et);
		mPasswordEt = (EditText)findViewById(R.id.password_et);
		mCodeEt = (EditText)findViewById(R.id.code_et);
		mAccCheckIv = (ImageView) findViewById(R.id.iv_account_check);
		mAccClearIv = (ImageView) findViewById(R.id.iv_account_clear);
		mPwdShowIv = (ImageView) findViewById(R.id.iv_pwd_show);
		mPwdClearIv = (ImageView) findViewById(R.id.iv_pwd_clear);
		mCodeTv = (TextView)findViewById(R.id.code_tv);

		mSubmitTv = (TextView) findViewById(R.id.tv_confirm);
		// Starts greyed out because every field is empty at launch; the text watchers enable it
		// later.
		XhViewUtlis.setBtn_Txt_Bg_Sate(this, mSubmitTv, false);
	}

	private void setViews() {
		mCodeTv.setOnClickListener(onClick);
		mSubmitTv.setOnClickListener(onClick);
		mAccClearIv.setOnClickListener(onClick);
		mPwdShowIv.setOnClickListener(onClick);
		mPwdClearIv.setOnClickListener(onClick);

		// Each watcher recomputes the submit state on every keystroke from its own new text plus
		// the current contents of the other two fields.
		mAccountEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEdit( s.toString(), mPasswordEt.getText().toString().trim(),
						mCodeEt.getText().toString());
				// The clear icon is visible only while the field holds at least one character.
				if (s.length() > 0) {
					mAccClearIv.setVisibility(View.VISIBLE);
				} else {
					mAccClearIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEdit(s.toString(), mAccountEt.getText().toString().trim(), mCodeEt.getText().toString());
				if (s.length() > 0) {
					mPwdClearIv.setVisibility(View.VISIBLE);
				} else {
					mPwdClearIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mCodeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEdit(s.toString(), mAccountEt.getText().toString().trim(), mPasswordEt.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Initialised when the activity is constructed, so it already exists when findViews and
	 * setViews register it; it dispatches by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.left_iv) {
				ForgetPassowrdActivity.this.finish();
			} else if (id == R.id.iv_account_clear) {
				mAccountEt.setText("");
			} else if (id == R.id.iv_pwd_show) {
				isShowPwd = !isShowPwd;
				refreshPwdUI();
			} else if (id == R.id.iv_pwd_clear) {
				mPasswordEt.setText("");
			} else if (id == R.id.tv_confirm) {
				final String account = mAccountEt.getText().toString();
				String password = mPasswordEt.getText().toString();
				String authCode = mCodeEt.getText().toString();
				// Checks stop at the first failure, so the user sees one toast at a time: phone
				// format, then non-empty password, password strength and code.
				if (!checkAccountFormat()) {
					return;
				}
				if (!checkPwdFormat()) {
					return;
				}

				// FunctionHelper decides strength; the toast describes the rule as at least 8
				// characters mixing letters, digits and special characters.
				if (!FunctionHelper.isFormatPassword(password)) {
					Toast.makeText(getApplicationContext(),
							"密码至少8位，需包含字母、数字和特殊字符组合", Toast.LENGTH_LONG).show();
					return;
				}

				if (!checkAuthCode()) {
					return;
				}

				// 开启重置密码线程(HTTP POST)
				new RequestAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), account,password,authCode);

			} else if (id == R.id.code_tv) {
				final String account = mAccountEt.getText().toString();
				if (!checkAccountFormat()) {
					return;
				}

				// 判断验证码获取按钮是否可用
				if (isAuthCodeBtnEnable) {
					// Cleared before the request starts, so repeat taps during the request are
					// ignored; it becomes true again on failure or when the countdown ends.
					isAuthCodeBtnEnable = false;
					// 开启获取验证码的线程
					// 申请获得验证码
					new AuthCodeGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),account);
				}
			}
		}
	};

	/**
	 * 刷新密码框UI
	 */
	private void refreshPwdUI() {
		if (isShowPwd) {
			mPwdShowIv.setImageResource(R.drawable.ic_eye_show);
			mPasswordEt
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Changing the input type can move the cursor, so it is put back at the end of the
			// trimmed text.
			mPasswordEt.setSelection(mPasswordEt.getText().toString().trim()
					.length());
		} else {
			mPwdShowIv.setImageResource(R.drawable.ic_eye_hide);
			mPasswordEt
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPasswordEt.setSelection(mPasswordEt.getText().toString().trim()
					.length());
		}
	}
	
	/**
	 * Same tests as checkAccountFormat, but it returns false silently instead of showing toasts.
	 */
	private boolean checkAccountFormatNoTip() {
		String account = mAccountEt.getText().toString();
		// 非法账号
		if (account == null || account.equals("")) {
			return false;
		}
		// 如果账号格式不合法
		else if (!Pattern
				.compile("^1[0-9][0-9]\\d{8}$")
				.matcher(account).matches()) {
			return  false;
		}
		
		return true;
	}

	/**
	 * 验证账号输入的格式
	 * @return
	 */
	private boolean checkAccountFormat() {
		// Accepts exactly 11 digits starting with 1. For example, "12345678901" passes,
		// "1234567890" (ten digits) fails, and "22345678901" fails. Empty input gets its own
		// toast.
		String account = mAccountEt.getText().toString();
		// 非法账号
		if (account == null || account.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// 如果账号格式不合法
		else if (!Pattern
				.compile("^1[0-9][0-9]\\d{8}$")
				.matcher(account).matches()) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Only tests for emptiness; strength is checked separately in the submit branch.
	 */
	private boolean checkPwdFormat() {
		String password = mPasswordEt.getText().toString();
		if (password == null || password.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	private boolean checkAuthCode() {
		String authCode = mCodeEt.getText().toString();
		if (authCode == null || authCode.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 发送重置密码请求 Async Task
	private class RequestAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * A fresh task, and so a fresh UserApi, is created for each submit tap.
		 */
		UserApi userApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params arrive as account, password and code, in the order the submit branch passes
			// them.
			return userApi.forgetPwdPost(params[0],params[1],params[2]);
		}

		@Override
		protected void onPostExecute(String resultInfo) {
			// Success is signalled only by the exact string "Request Success"; any other result is
			// shown to the user as the message.
			if (resultInfo.equals("Request Success")) {
				//请求注销
				new LogoutTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
				// The logout is queued on the executor while requestSuccess opens the login screen
				// straight away, without waiting for it.
				requestSuccess();
			} else {
				Toast.makeText(getApplicationContext(), resultInfo,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(resultInfo);
		}
	}

	// 获取短信验证码 Async Task
	private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String> {
		UserApi restApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// type comes from the launching intent; any value other than 1 takes the
			// registered-number check with the fixed second argument 2.
			if(type == 1){
				//type为1，校验手机号并发送验证码
				return restApi.VerifyPhoneAndSendCode(params[0]);
			}
			//忘记密码获取验证码，需要后台判断是否注册
			return restApi.authCodeGetCheck(params[0],2);
		}

		@Override
		protected void onPostExecute(String resultInfo) {
			if (resultInfo.equals("Request Success")) {
				// A transport success can still carry a nonzero retcode. In that case the button
				// is re-enabled and the server message, or a default, is shown. If the body does
				// not parse as JSON, the exception is swallowed and the code is treated as sent.
				String retContent = restApi.getDataContent();
				try {
					JSONObject json = new JSONObject(retContent);
					int code = json.optInt("retcode");
					String msg = json.optString("retmsg");
					if(code != 0){
						isAuthCodeBtnEnable = true;
						Toast.makeText(getApplicationContext(),StringUtil.isEmpty(msg)?"发送失败，请稍后重试":msg, Toast.LENGTH_SHORT).show();
						return;
					}

				}catch (Exception e){
				}

				mCodeEt.setText("");

				// 启动获取验证码的计时线程
				count = COUNTSEC;
				// isAsked moves refreshGetAuthCodeBtn from its idle branch to the countdown
				// branch.
				isAsked = true;
				// With count at 60, the first tick comes after 300 ms and shows "59s". A tick then
				// follows every second until the 60th tick, about 59.3 s after start, brings count
				// to 0 and re-enables the button.
				startCountingTask();

				Toast.makeText(getApplicationContext(),
						"验证码已发送，请查收", Toast.LENGTH_SHORT).show();
			} else {
				// On a failed request no countdown starts, so the button must be unlocked here or
				// it would stay dead.
				isAuthCodeBtnEnable = true;
				Toast.makeText(BWApplication.getInstance(), resultInfo,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(resultInfo);
		}
	}

	// 验证码获取规则相关
	private boolean isAsked = false;
	/**
	 * Countdown length in seconds.
	 */
	private final int COUNTSEC = 60;
	private int count = COUNTSEC;
	private boolean isAuthCodeBtnEnable = true;
	/**
	 * Created while the activity is constructed on the main thread, so the ticks it runs may
	 * update views directly.
	 */
	private Handler mHandler = new Handler();
	private Runnable TimeCountingTask = new Runnable() {
		@Override
		public void run() {
			// The decrement happens before the refresh, so the first value shown is 59; reposting
			// stops once count reaches 0.
			count--;
			refreshGetAuthCodeBtn();
			// 倒计时结束后不再继续计时
			if (count > 0) {
				mHandler.postDelayed(TimeCountingTask, 1000);
			}
		}
	};

	// 开启任务
	private void startCountingTask() {
		try {
			// The first tick is delayed only 300 ms, so the button switches to the countdown look
			// almost at once.
			mHandler.postDelayed(TimeCountingTask, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 结束任务(关闭线程)
	private void removeCountingTask() {
		try {
			mHandler.removeCallbacks(TimeCountingTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 刷新验证码获取按钮
	private void refreshGetAuthCodeBtn() {
		// Until a code has been sent, the button always shows its idle state; afterwards, count
		// decides between the countdown and idle looks.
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
				mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
				mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
				mCodeTv.setClickable(true);
				// Drops any tick still queued, so the countdown cannot continue past zero.
				removeCountingTask();
			}
		} else {
			isAuthCodeBtnEnable = true;
			mCodeTv.setText("获取验证码");
			mCodeTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
			mCodeTv.setBackgroundResource(R.drawable.verification_tv_bg);
			mCodeTv.setClickable(true);
		}
	}

	// 重置密码成功后
	private void requestSuccess() {

		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
		// Opens login first, then asks AppManager to close the activities it tracks.
		AppManager.getInstance().killAllActivity();
	}

	protected void onPause() {
		super.onPause();
		try{
			// Closes any app-level dialog on leaving or returning; errors are ignored because a
			// dialog may not be showing.
			BWApplication.getInstance().dismissDialog();
		}catch (Exception e){
		}
	}

	protected void onResume() {
		super.onResume();
		try{
			BWApplication.getInstance().dismissDialog();
		}catch (Exception e){
		}
	}
	protected void onDestroy() {
		// Removes the pending tick so the countdown stops updating views once the activity is
		// gone.
		removeCountingTask();
		super.onDestroy();
	}

}
