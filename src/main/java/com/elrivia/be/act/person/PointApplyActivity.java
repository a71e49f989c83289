/*
 * Lets the user exchange an available duration balance for a payout to a bank card. onCreate reads
 * the balance from the intent, builds the views, loads the bank cards on a background executor and
 * fetches the exchange-rule text. The tab state in selStatus (1 normal, 2 daily settlement)
 * decides which layout parts show and which fields the exchange request carries. In tab 1 the
 * submit button checks the card and the amount before calling pointExchange. In tab 2 choosetime
 * fetches a date range, shows a date picker, queries the amount for the picked date and confirms
 * it in a popup that also calls pointExchange. bankId, selStatus, isCheck and lastEndtime are
 * fields shared between these steps and the final request, which opens a success screen and
 * finishes this one.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.person.bean.PointByDataBean;
import com.elrivia.be.act.person.bean.PointExchangeBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.dialog.PublicDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.BankData;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PointApplyActivity extends BaseActivity {
    private View tab2_view;
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private EditText et_score;
    private TextView tv_apply_des;
    private TextView tv_score_total;
    private LinearLayout linebank;
    private TextView name;
    private TextView num;
    private TextView changebank;
    /**
     * Request code for the bank-card picker; onActivityResult only reacts to this code.
     */
    private static final int BANK_RESULT = 2004;
    /**
     * Id of the card the exchange goes to. It is set by the default-card load or by the picker
     * result, and while it is empty submit shows the bind-card dialog instead of sending.
     */
    private String bankId;
    private TextView tv_submit;
    private LinearLayout tab1;
    private LinearLayout tab2;
    private TextView tab1_tv;
    private TextView tab2_tv;
    private TextView allapply;
    private TextView choosetime;
    private View tab1_view;
    private LinearLayout line_tab1;
    /**
     * Rebuilt on every initTimeView call; the custom layout's buttons call returnData and dismiss
     * on whichever instance is current.
     */
    TimePickerView pvTime;
    /**
     * Last amount parsed from et_score. The text watcher updates it and submit parses it again
     * before validating.
     */
    private long inputNum = 0;
    /**
     * 1 for the normal tab, 2 for the daily-settlement tab. changeSel reads it and pointExchange
     * sends it as "type".
     */
    private int selStatus = 1;
    /**
     * Rule text as HTML. It stays null until getCashdrawDesc succeeds, and while null the rule
     * popup does not open.
     */
    private String content;
    /**
     * Available balance from the "score" extra. It stays 0 when the extra is empty, so submit then
     * always refuses with the below-1000 message.
     */
    private long pointNum;
    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                PointApplyActivity.this.finish();
            } else if (id == R.id.right_tv) {
                showRulePopWindow();
            } else if (id == R.id.changebank) {//更换银行卡
                // Opens the card list in select mode with the current id; the chosen card comes
                // back through onActivityResult with BANK_RESULT.
                Intent bankcardIntent = new Intent(XHThis, MineBankcardActivity.class);
                bankcardIntent.putExtra("select_mode",true);
                bankcardIntent.putExtra("bankId",bankId);
                PointApplyActivity.this.startActivityForResult(bankcardIntent, BANK_RESULT);
            } else if (id == R.id.tv_submit) {
                // Without a card nothing is sent; the dialog's positive button opens the same card
                // picker as changebank.
                if (StringUtil.isEmpty(bankId)) {
                    PublicDialog.getInstance(XHThis)
                            .setType(PublicDialog.ONE_TYPE)
                            .setHasTittle(true)
                            .setTitle("绑定银行卡提示！")
                            .setMessage("您好，您还没绑定银行卡，请选择银行卡绑定")
                            .setNegative("取消", null)
                            .setPositive("去绑定", new PublicDialog.PopDialogListener() {
                                @Override
                                public void onPopDialogButtonClick(int btnType) {
                                    Intent bankcardIntent = new Intent(XHThis, MineBankcardActivity.class);
                                    bankcardIntent.putExtra("select_mode",true);
                                    bankcardIntent.putExtra("bankId",bankId);
                                    PointApplyActivity.this.startActivityForResult(bankcardIntent, BANK_RESULT);
                                }
                            }).show();
                    return;
                }
                // Checks run in order: empty input, then balance below 1000, then input below
                // 1000, then input above the balance.
                String txt = et_score.getText().toString();
                if (StringUtil.isEmpty(txt)) {
                    showLessPointPopWindow("温馨提示", "您好，请输入时长");
                } else {//校验输入的时长，弹出不同提示框
                    inputNum = Long.valueOf(txt);
                    // The balance is checked before the input. With a balance of 800 any input is
                    // refused here. With a balance of 1200, input 1500 fails the third check and
                    // input 1000 passes all of them.
                    if (pointNum < 1000) {
                        showLessPointPopWindow("", "时长未达到1000时长，不能兑换。");
                        return;
                    }
                    if (inputNum < 1000) {
                        showLessPointPopWindow("温馨提示", "您好，时长兑换数量至少为1000，请重新输入");
                        return;
                    }
                    if (inputNum > pointNum) {
                        showLessPointPopWindow("温馨提示", "您好，时长兑换数量不能超过目前可用时长，请重新输入");
                        return;
                    }
                    // Disabled so repeated taps send only one request; both onNext and onError in
                    // pointExchange enable it again.
                    tv_submit.setEnabled(false);
                    // pointExchange reads selStatus when it runs, so the request type follows the
                    // currently selected tab.
                    pointExchange(String.valueOf(inputNum));//提交申请
                }
            } else if (id == R.id.tab1) {
                selStatus = 1;
                changeSel();
            } else if (id == R.id.tab2) {
                selStatus = 2;
                changeSel();
            } else if (id == R.id.allapply) {
                // Fills in the whole balance and moves the cursor to the end of the text.
                et_score.setText(String.valueOf(pointNum));
                et_score.setSelection(et_score.getText().toString().length());
            } else if (id == R.id.choosetime) {
                // Disabled until the date-range request finishes; both of its callbacks enable it
                // again.
                choosetime.setEnabled(false);
                getDatePoints();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_score_apply);
        // The balance arrives as a string extra and is parsed only when it is not empty.
        String point = getIntent().getStringExtra("score");//获取时长数量
        if (!StringUtil.isEmpty(point)) {
            pointNum = Long.valueOf(point);
        }
        findViews();
        setViews();
        // The card list is fetched on the application's shared executor so the network call stays
        // off the main thread.
        new BankDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        //获取兑换规则文字描述
        getCashdrawDesc();
    }

    //获取积分兑换的描述
    private void getCashdrawDesc() {
        // The request is built inside the onGo callback handed to goAuthorization, and the
        // subscription is registered with addSubscribe.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).getCashdrawDesc()
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(Object t) {
                                super.onNext(t);
                                if (t != null) {
                                    // Opening paragraph tags are removed and closing ones become
                                    // line breaks, so "<p>a</p><p>b</p>" becomes "a<br>b<br>" and
                                    // Html.fromHtml shows each paragraph on its own line.
                                    content = t.toString().replace("<p>", "").replace("</p>", "<br>");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof NullPointerException) {

                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Looks up all views, builds the fixed description text and wires the title-bar and tab
     * listeners.
     */
    private void findViews() {
        TextView mTopTitltleTv = findViewById(R.id.title_tv);
        mTopTitltleTv.setText("申请兑换");
        tv_apply_des = findViewById(R.id.tv_apply_des);
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("1、时长申请兑换后，T+4(工作日)到账；\n");
        // The second item is kept as its own SpannableString so that a colour span can cover just
        // this item.
        SpannableString tip = new SpannableString("2、兑换的时长金额将由平台根据国家税收的规定进行代缴,具体可查看本页面右上角的“兑换规则”; \n");
        // The span runs from 0 to tip.length(), so the whole second item is red.
        // EXCLUSIVE_EXCLUSIVE keeps the third item, appended after it, from taking on the colour.
        tip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(XHThis, R.color.red)), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(tip);
        text.append("3、如时长兑换遇不可抗因素，如自然灾害、节假日、银行系统问题、账户问题等，兑换日期则可能顺延，具体日期视实际情况而定，敬请谅解！\n\n");
        tv_apply_des.setText(text);
        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("兑换规则");
        mTopRightTv.setOnClickListener(onClick);
        tv_score_total = findViewById(R.id.tv_score_total);
        linebank = findViewById(R.id.linebank);
        name = findViewById(R.id.name);
        num = findViewById(R.id.num);
        changebank = findViewById(R.id.changebank);
        tv_submit = findViewById(R.id.tv_submit);
        et_score = findViewById(R.id.et_score);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab1_tv = findViewById(R.id.tab1_tv);
        tab2_tv = findViewById(R.id.tab2_tv);
        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);
        allapply = findViewById(R.id.allapply);
        choosetime = findViewById(R.id.choosetime);
        line_tab1 = findViewById(R.id.line_tab1);
        // Submit and changebank get their listeners later in setViews; the tabs, allapply and
        // choosetime get theirs here.
        tab1.setOnClickListener(onClick);
        tab2.setOnClickListener(onClick);
        allapply.setOnClickListener(onClick);
        choosetime.setOnClickListener(onClick);

    }

    /**
     * Wires submit and bank change, shows the balance, and keeps inputNum in step with the input
     * field.
     */
    private void setViews() {
        tv_submit.setOnClickListener(onClick);
        changebank.setOnClickListener(onClick);
        tv_score_total.setText("目前可用时长" + pointNum + ",");
        et_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text leaves inputNum at its previous value rather than resetting it to 0.
                String str_inputNum = et_score.getText().toString();
                if (!StringUtil.isEmpty(str_inputNum))
                    inputNum = Long.parseLong(str_inputNum);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Clears both tabs and then highlights the one in selStatus. Tab 1 shows line_tab1 and hides
     * choosetime; tab 2 does the reverse.
     */
    private void changeSel() {
        reSetSel();
        switch (selStatus) {
            case 1:
                tab1_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab1_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // postInvalidate asks for a redraw so the new colour and bold style show at once.
                tab1_tv.postInvalidate();
                tab1_view.setVisibility(View.VISIBLE);
                line_tab1.setVisibility(View.VISIBLE);
                choosetime.setVisibility(View.GONE);
                break;
            case 2:
                tab2_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab2_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab2_tv.postInvalidate();
                tab2_view.setVisibility(View.VISIBLE);
                line_tab1.setVisibility(View.GONE);
                choosetime.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts both tabs back to black, default typeface and hidden underline views before changeSel
     * highlights one.
     */
    private void reSetSel() {
        tab1_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tab2_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tab1_view.setVisibility(View.INVISIBLE);
        tab2_view.setVisibility(View.INVISIBLE);
        tab1_tv.setTypeface(Typeface.DEFAULT);
        tab2_tv.setTypeface(Typeface.DEFAULT);
        tab1_tv.postInvalidate();
        tab2_tv.postInvalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and super.onActivityResult is called only in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (BANK_RESULT): {
                    // bankId takes the returned id even when showInfo below does not split into
                    // two parts.
                    bankId = data.getStringExtra("bankId");
                    String bank_num = data.getStringExtra("showInfo");
                    // showInfo holds the card tail and the bank name separated by a comma:
                    // "1234,Bank" puts "1234" in num and "Bank" in name. Any other count of parts
                    // leaves both labels as they were.
                    String[] str = bank_num.split(",");
                    if (str.length == 2) {
                        name.setText(str[1]);//银行卡名称
                        num.setText(str[0]);//银行卡后4位
                        changeBankBg(str[1]);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Picks the card background from substrings of the bank name. The first matching branch wins,
     * an empty name gets the default drawable, and a name that matches nothing keeps the current
     * background.
     */
    private void changeBankBg(String banks) {
        if (StringUtil.isEmpty(banks)) {
            linebank.setBackgroundResource(R.drawable.bg_bigdefault);
            return;
        }
        if (banks.contains("中国银行")) {
            linebank.setBackgroundResource(R.drawable.bg_bigchina);
        } else if (banks.contains("工商")) {
            linebank.setBackgroundResource(R.drawable.bg_biggongshang);
        } else if (banks.contains("农业")) {
            linebank.setBackgroundResource(R.drawable.bg_bignongye);
        } else if (banks.contains("建设")) {
            linebank.setBackgroundResource(R.drawable.bg_bigjianshe);
        } else if (banks.contains("交通")) {
            linebank.setBackgroundResource(R.drawable.bg_bigjiaotong);
        } else if (banks.contains("邮政")) {
            linebank.setBackgroundResource(R.drawable.bg_bigyouzheng);
        } else if (banks.contains("招商")) {
            linebank.setBackgroundResource(R.drawable.bg_bigzhaoshang);
        } else if (banks.contains("浦发") || (banks.contains("浦") && banks.contains("发"))) {
            linebank.setBackgroundResource(R.drawable.bg_bigpufa);
        } else if (banks.contains("光大")) {
            linebank.setBackgroundResource(R.drawable.bg_bigguangda);
        } else if (banks.contains("广发")) {
            linebank.setBackgroundResource(R.drawable.bg_bigguangfa);
        } else if (banks.contains("平安")) {
            linebank.setBackgroundResource(R.drawable.bg_bigpingan);
        } else if (banks.contains("中信")) {
            linebank.setBackgroundResource(R.drawable.bg_bigzhongxin);
        } else if (banks.contains("华夏")) {
            linebank.setBackgroundResource(R.drawable.bg_bighuaxia);
        } else if (banks.contains("渤海")) {
            linebank.setBackgroundResource(R.drawable.bg_bigbohai);
        } else if (banks.contains("恒丰")) {
            linebank.setBackgroundResource(R.drawable.bg_bighengfeng);
        } else if (banks.contains("兴业")) {
            linebank.setBackgroundResource(R.drawable.bg_bigxingye);
        } else if (banks.contains("浙商")) {
            linebank.setBackgroundResource(R.drawable.bg_bigzheshang);
        } else if (banks.contains("民生")) {
            linebank.setBackgroundResource(R.drawable.bg_bigmingsheng);
        }
    }

    // 时长不够的弹出框
    private void showLessPointPopWindow(String title, String content) {
        // Reuses the rule popup layout to show a titled message. The window is dimmed to 0.7 while
        // it is open and restored to 1.0 on dismiss.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_score_rule, null);
        //创建PopupWindow对象
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置各个控件的点击响应
        TextView tv_cancel = popView.findViewById(R.id.tv_cancel);
        TextView tv_title = popView.findViewById(R.id.title);
        TextView tv_content = popView.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭弹窗
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));//设置popwindow颜色
        //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        //测量PopupWindow内容
        try {
            // measure(0, 0) passes an unspecified MeasureSpec in both directions so the content
            // sizes itself; any exception is ignored.
            popView.measure(0, 0);
        } catch (Exception e) {

        }
        // Dimming happens before showing; the dismiss listener set below restores full opacity
        // however the popup closes.
        backgroundAlpha(0.7f);
        //展示PopupWindow的位置
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //关闭PopWindow时恢复背景颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);//0.0-1.0
            }
        });
    }

    //兑换规则的弹出框
    private void showRulePopWindow() {
        // Shows the rule HTML in the same popup layout, with no title set.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_score_rule, null);
        //创建PopupWindow对象
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置各个控件的点击响应
        TextView tv_cancel = popView.findViewById(R.id.tv_cancel);
        TextView tv_content = popView.findViewById(R.id.tv_content);
        // Returns before anything is shown, so a tap before the rule text has loaded does nothing.
        if (content == null) {
            return;
        }
        // API 24 and up take the flags overload; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_content.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_content.setText(Html.fromHtml(content));
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭弹窗
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));//设置popwindow颜色
        //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        //测量PopupWindow内容
        try {
            popView.measure(0, 0);
        } catch (Exception e) {

        }
        backgroundAlpha(0.7f);
        //展示PopupWindow的位置
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //关闭PopWindow时恢复背景颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);//0.0-1.0
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, which makes the content behind a popup
        // look dimmed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Loads the user's bank cards, shows a loading dialog while waiting, and fills in the default
     * card when the request reports success.
     */
    private class BankDataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * One instance per task; doInBackground fills its list, and onPostExecute reads it back
         * through getBankList.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Returns a status string; the card list itself is read from restApi afterwards.
            return restApi.BanklistGet();
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // 请求获得银行卡列表
            if (result.equals("Request Success")) {
                List<BankData> bankList = restApi.getBankList();
                if (bankList.size() > 0) {
                    BankData bankData = bankList.get(0);
                    // Starts from the first card and switches to any card marked default. If
                    // several are marked, the last one wins.
                    for (int i = 0; i < bankList.size(); i++) {
                        if (bankList.get(i).isIs_default()) {
                            bankData = bankList.get(i);
                        }
                    }
                    bankId = bankData.getPkid();
                    String bank = bankData.getBank();
                    String cardNo = bankData.getCard_no();
                    name.setText(bank);
                    // Shows only the last four digits: a card number ending in 5678 is shown as
                    // "****  5678".
                    num.setText("****  " + cardNo.substring(cardNo.length() - 4));
                    changeBankBg(bank);
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * format1 produces the display text with year, month and day suffixes; format produces the
     * yyyy-MM-dd text that is sent in requests.
     */
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * start, end and selectDate are "year-month-day" strings whose month is already 0-based, as
     * Calendar.set and the picker expect; the selection must lie within start..end.
     */
    private void initTimeView(String title, String start, String end, String selectDate) {
        final String[] date = selectDate.split("-");//日结兑换的选择日期
        String[] start_date = start.split("-");
        String[] end_date = end.split("-");

        Calendar selectedDate = Calendar.getInstance();
        // Calendar.set with three arguments changes only the date, so the current time of day
        // remains.
        selectedDate.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));

        Calendar startDate = Calendar.getInstance();
        startDate.set(Integer.parseInt(start_date[0]), Integer.parseInt(start_date[1]), Integer.parseInt(start_date[2]));

        Calendar endDate = Calendar.getInstance();
        endDate.set(Integer.parseInt(end_date[0]), Integer.parseInt(end_date[1]), Integer.parseInt(end_date[2]));


        /**
         * @description
         * 注意事项：
         * 因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
         * setRangDate方法控制起始终止时间
         */
        pvTime = new TimePickerBuilder(XHThis, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //选择的日结积分时间
                getPointByDate(format.format(date), format1.format(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setItemVisibleCount(5)//设置可见条目数
                .isAlphaGradient(true)// 透明度渐变效果
                .setLineSpacingMultiplier(2.4f)//条目间距倍数
                .setTitleColor(ContextCompat.getColor(XHThis, R.color.text_black))//标题文字颜色
                .setSubmitColor(ContextCompat.getColor(XHThis, R.color.text_mainblue))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(XHThis, R.color.text_gray))//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFFFFFFF)
                .setDate(selectedDate)//默认选中日期
                .setRangDate(startDate, endDate)//设置时间范围
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    // The custom layout replaces the builder's own buttons. Sure calls returnData,
                    // which fires onTimeSelect, and then dismisses; cancel only dismisses.
                    @Override
                    public void customLayout(View v) {
                        //自定义布局中的控件初始化及事件处理
                        TextView ivSubmit = v.findViewById(R.id.sure);
                        TextView ivCancel = v.findViewById(R.id.cancel);
                        TextView top_title = v.findViewById(R.id.res_fixed_tv);
                        // The title goes into the custom layout's own text view as well, since
                        // this layout is what shows on screen.
                        top_title.setText(title);
                        ivSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.returnData();
                                pvTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.dismiss();
                            }
                        });
                    }
                }).setLabel("年", "月", "日", "", "", "")//设置空字符串以隐藏单位提示 hide label
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show(true);

    }

    /**
     * Checkbox state for the daily exchange. As a field it survives between popups, and
     * pointExchange sends it as deleteData when selStatus is 2.
     */
    boolean isCheck = false;
    /**
     * Cut-off date of the last confirmed daily exchange, in yyyy-MM-dd form, sent as txDate.
     */
    private String lastEndtime = "";

    //处理积分弹窗
    private void showTipPopWindow(long num, String date, boolean isShowCheckBox) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_apply, null);
        //创建PopupWindow对象
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置各个控件的点击响应
        TextView tv_sure = popView.findViewById(R.id.sure);
        TextView tv_cancel = popView.findViewById(R.id.cancel);
        TextView tv1 = popView.findViewById(R.id.tv1);
        TextView tv2 = popView.findViewById(R.id.tv2);
        ImageView box = popView.findViewById(R.id.ivcheck);
        LinearLayout check = popView.findViewById(R.id.check);
        LinearLayout all = popView.findViewById(R.id.all);
        tv1.setText("本次共兑换" + num + "积分");
        tv2.setText("截止" + date);
        check.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);
        // The box starts from the current isCheck, so an earlier toggle is still shown when the
        // popup opens again.
        box.setBackgroundResource(isCheck ? R.drawable.box_sel : R.drawable.box_unsel);
        check.setOnClickListener(v -> {
            isCheck = !isCheck;
            box.setBackgroundResource(isCheck ? R.drawable.box_sel : R.drawable.box_unsel);
        });
        // The outer container covers the whole screen, so a tap anywhere on it closes the popup.
        all.setOnClickListener(v -> {
            //关闭弹窗
            popupWindow.dismiss();
        });
        // Confirm closes the popup, disables itself against a second tap, stores the date and
        // sends the amount as returned by the server.
        tv_sure.setOnClickListener(v -> {
            //关闭弹窗
            popupWindow.dismiss();
            tv_sure.setEnabled(false);
            // Turns the display date back into request form by replacing the year and month
            // suffixes with hyphens and dropping the day suffix, giving yyyy-MM-dd.
            lastEndtime = date.replace("年", "-").replace("月", "-").replace("日", "");
            pointExchange(String.valueOf(num));
        });
        tv_cancel.setOnClickListener(v -> {
            //关闭弹窗
            popupWindow.dismiss();
        });
        //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        //测量PopupWindow内容
        try {
            // Unlike the other popups, a measure failure is printed here rather than silently
            // ignored.
            popView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        //展示PopupWindow的位置
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //关闭PopWindow时恢复背景颜色
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));//0.0-1.0
    }

    //积分兑换
    private void pointExchange(String num) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                RequestBody body = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bank_id", bankId);
                    jsonObject.put("point_num", num);
                    // type mirrors selStatus at the moment the request is built, not when the
                    // popup or the page opened.
                    jsonObject.put("type", selStatus); //1-普通结算  2-日结结算
                    if (selStatus == 2) {
                        jsonObject.put("deleteData", isCheck);
                        jsonObject.put("txDate", lastEndtime);
                    }
                    // The JSON text is sent as application/json in UTF-8.
                    body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").pointExchange(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<PointExchangeBean>(XHThis, true, "提交中...") {
                                @Override
                                public void onNext(PointExchangeBean t) {
                                    super.onNext(t);
                                    // Submit is enabled again before leaving so the button is
                                    // usable if this screen is shown again.
                                    tv_submit.setEnabled(true);
                                    // The response bean is passed on as the "obj" extra, and this
                                    // screen finishes so going back does not return to the
                                    // filled-in form.
                                    Intent intent = new Intent(XHThis, PointApplySuccessActivity.class);
                                    intent.putExtra("obj", t);
                                    PointApplyActivity.this.startActivity(intent);
                                    PointApplyActivity.this.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    tv_submit.setEnabled(true);
                                    // Only ApiException shows its server message as a toast; other
                                    // errors get only what CommonSubscriber's own onError does.
                                    if (e instanceof ApiException) {
                                        String errorMessage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    //根据日期查询兑换金额
    private void getPointByDate(String date, String dateText) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("txDate", date);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getPointByDate(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PointByDataBean>(XHThis, false, "") {
                            @Override
                            public void onNext(PointByDataBean t) {
                                super.onNext(t);
                                if (t != null) {
                                    // The checkbox row is shown only when the server returns
                                    // allowDelete equal to 1.
                                    showTipPopWindow(t.getPointNum(), dateText, t.getAllowDelete() == 1);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    //查询日结兑换的可选日期范围
    private void getDatePoints() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getDatePoints(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PointByDataBean>(XHThis, false, "") {
                            @Override
                            public void onNext(PointByDataBean t) {
                                super.onNext(t);
                                choosetime.setEnabled(true);
                                if (t != null) {
                                    // A missing begin or end date is read as an exchange already
                                    // in progress; a toast appears and the picker does not open.
                                    if (StringUtil.isEmpty(t.getTxBeginDate()) || StringUtil.isEmpty(t.getTxEndDate())) {
                                        ViewHub.showToast(XHThis, "积分兑换中,请勿重复操作");
                                        return;
                                    }
                                    String[] start_date = t.getTxBeginDate().split("-");
                                    String[] end_date = t.getTxEndDate().split("-");
                                    //日结兑换-选择日期
                                    initTimeView("日结兑换截止日期", start_date[0] + "-" + (Integer.parseInt(start_date[1]) - 1) + "-" + start_date[2], end_date[0] + "-" + (Integer.parseInt(end_date[1]) - 1) + "-" + end_date[2], end_date[0] + "-" + (Integer.parseInt(end_date[1]) - 1) + "-" + end_date[2]);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // choosetime is enabled again on failure too, so the user can
                                // retry the range request.
                                choosetime.setEnabled(true);
                                if (e instanceof ApiException) {
                                    String errorMessage = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

}
