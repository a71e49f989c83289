/*
 * Shows the daily sign-in screen, whose button state starts from the intent's isSign flag. A
 * DataGetAsyncTask fetches sign details through DoctorApi to fill the info lines and the rule
 * text. It also fills the shared BWApplication.signedHm map, which the SignDate calendar view
 * redraws from. Tapping the sign button while not yet signed runs the sign request inside
 * BaseHttpUtils.goAuthorization. On success, setDate stores the signed flag, shows the points
 * dialog, marks today in signedHm and reloads the details with a new task.
 */
package com.elrivia.be.act.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.sign.OnSignedSuccess;
import com.elrivia.be.act.index.sign.SignDate;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.SignDialog;
import com.elrivia.be.dialog.SingleDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.SignData;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.Calendar;

public class DailySignActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private ImageView iv_logo;
    private TextView tv_sign_rule;
    private TextView tv_info_1;
    private TextView tv_info_2;
    private TextView tv_info_3;
    private TextView tv_sign;
    /**
     * Whether today is already signed; it is set from the intent, turns true after a successful
     * sign and then blocks further taps on the sign button.
     */
    private boolean isSign;
    private SignDate signDate;
    private SignData signData;

    /**
     * HTML rule text from the last detail load; it is empty until that load arrives, so the rule
     * dialog can open with no message.
     */
    private String signRules = "";
    /**
     * Current detail loader, kept so it can be cancelled before a reload and in onDestroy.
     */
    private DataGetAsyncTask dataGetTask;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) { // 返回
                finish();
            } else if (id == R.id.right_tv) { // 签到规则
                showRulePopWindow();
            } else if (id == R.id.tv_sign) { //签到
                if (!isSign) {
                    goSign();
                }
            }
        }
    };

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        //当弹出Popupwindow时，背景变半透明
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        super.setContentView(R.layout.act_dailysign);

        // Defaults to false, so a launch without the extra shows the sign button as available.
        isSign = getIntent().getBooleanExtra("isSign", false);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        if (isSign) {
            tv_sign.setTextColor(ContextCompat.getColor(XHThis, R.color.sign_color));
            tv_sign.setText("今日已签到");
        } else {
            tv_sign.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
            tv_sign.setText("立即签到");
        }
        findViews();
        setViews();
        dataGetTask = new DataGetAsyncTask();
        dataGetTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("签到拿积分");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.public_title_white);
        mTopLeftIv.setOnClickListener(onClick);

        iv_logo = (ImageView) findViewById(R.id.iv_logo);

        tv_sign_rule = (TextView) findViewById(R.id.right_tv);
        tv_sign_rule.setText("签到规则");
        tv_sign_rule.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
        tv_sign_rule.setVisibility(View.VISIBLE);

        tv_info_1 = (TextView) findViewById(R.id.tv_info_1);
        tv_info_2 = (TextView) findViewById(R.id.tv_info_2);
        tv_info_3 = (TextView) findViewById(R.id.tv_info_3);

        tv_sign.setOnClickListener(onClick);

        signDate = findViewById(R.id.signDate);
        signDate.setOnSignedSuccess(new OnSignedSuccess() {
            @Override
            public void OnSignedSuccess() {
                Log.e("DailySign", "Success");
            }
        });
    }

    private void setViews() {
        tv_sign_rule.setOnClickListener(onClick);
    }

    /**
     * Called only with a non-null signData. Example: getContDays of 3 gives 已连续签到3天.
     */
    private void refreshUI() {
        tv_info_1.setText("记得明天再来领积分哦");
        tv_info_2.setText("已连续签到" + signData.getContDays() + "天");
        if (!StringUtil.isEmpty(signData.getRemark())) {
            tv_info_3.setText(signData.getRemark() + "");
        } else {
            tv_info_3.setText("");
        }

        // signedHm is rebuilt from the server history, each entry used as both key and value; the
        // calendar is redrawn only when the history has entries, so an empty history clears the
        // map without a redraw.
        BWApplication.signedHm.clear();
        if (signData.getSignHisList() != null && signData.getSignHisList().size() > 0) {
            for (int i = 0; i < signData.getSignHisList().size(); i++) {
                BWApplication.signedHm.put(signData.getSignHisList().get(i), signData.getSignHisList().get(i));
            }
            signDate.refreshData();
        }

    }

    /**
     * The subscription is created inside the onGo callback handed to goAuthorization and
     * registered with addSubscribe; onGo's return value is null.
     */
    private void goSign() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).goSign().compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.<Object>handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "签到中....") {
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                                setDate(o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException from the pipeline takes the same path as
                                // a null result, a success worth 0 points; any other error shows
                                // the failure dialog.
                                if (e instanceof NullPointerException) {
                                    setDate(null);
                                } else {
                                    SignDialog.getInstance(XHThis, SignDialog.SIGN_FAILED_TYPE)
                                            .setMessage("本次签到失败")
                                            .show();
                                }
                            }
                        }));

                return null;
            }
        }, this.XHThis);

    }

    /**
     * Applies a successful sign: o is the points value, shown as "+ 5积分" for 5 and as "+ 0积分" when
     * it is null.
     */
    private void setDate(Object o) {

        // Stores the signed flag in preferences before the screen is updated.
        PreferenceUtils.getInstance().saveIsSign(true);
        if (o == null) {
            SignDialog.getInstance(XHThis, SignDialog.SIGN_SUCESS_TYPE)
                    .setMessage("+ " + 0 + "积分")
                    .show();
        } else {
            SignDialog.getInstance(XHThis, SignDialog.SIGN_SUCESS_TYPE)
                    .setMessage("+ " + o.toString() + "积分")
                    .show();
        }
        isSign = true;
        tv_sign.setText("今日已签到");
        tv_sign.setTextColor(ContextCompat.getColor(XHThis, R.color.sign_color));
        // Marks today by its day of month, for example key 15 on the 15th, so the calendar shows
        // it signed before the reload returns.
        int day = Calendar.getInstance().get(Calendar.DATE);
        BWApplication.signedHm.put(day, day);
        signDate.refreshData();
        // Cancels any unfinished loader so that only the new one refreshes the screen with the
        // post-sign data.
        if (dataGetTask != null) {
            dataGetTask.cancel(true);
        }
        dataGetTask = new DataGetAsyncTask();
        dataGetTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void showRulePopWindow() {
        SingleDialog.getInstance(XHThis)
                .setHasTittle(true)
                .setTitle("签到规则")
                .setHtmlMessage(signRules)
                .setPositive("知道了", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so no UI update runs after the activity is
        // destroyed.
        if (dataGetTask != null) {
            dataGetTask.cancel(true);
            dataGetTask = null;
        }
        super.onDestroy();
    }

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.signDetailGet();
        }

        @Override
        protected void onPostExecute(String result) {
            // Success is this exact string from DoctorApi; a null signData leaves the rules and
            // the UI untouched, and any other result is shown as a toast.
            if (result.equals("Request Success")) {
                signData = restApi.getSignData();
                if (signData != null) {
                    signRules = signData.getSignRules();
                    refreshUI();
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
