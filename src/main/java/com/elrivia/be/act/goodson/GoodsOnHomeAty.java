/*
 * Screen for filling in a product request (common name, brand name, spec, manufacturer, prices,
 * contact and remark) and posting it to the server. Text watchers call refreshBtnUI, which keeps
 * the canSubmit flag and the submit button colour in step, and submit does nothing until that flag
 * is true. Prices are typed into a popup dialog that writes a ¥-prefixed value back into read-only
 * text views, and the prefix is stripped again before editing and before sending. submitGoodOn
 * rejects emoji, then builds a JSON body inside an authorization callback, posts it, and on a
 * non-empty reply opens the detail screen with the returned id and clears the form.
 */
package com.elrivia.be.act.goodson;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.InputUtils;
import com.elrivia.be.utils.MathUtls;
import com.elrivia.be.utils.MoneyUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOnHomeAty extends BaseActivity implements View.OnClickListener {
    /**
     * Toggled by switch_share, sent as isShared and reset to false by clearData.
     */
    private boolean isShare = false;
    private EditText input_commondrugname,input_drugname,input_spec,input_drugfactory,input_remark,input_phone,input_person;
    private TextView input_retailmoney,input_profitmoney,submit,right_tv;
    private TextView tv_distrumethod;
    private EditText input_distrumethod;//配送方式
    private LinearLayout sel_spec,sel_distrumethod;
    /**
     * Mirrors the last result of checkCanSubmit as stored by refreshBtnUI; it starts false, so
     * taps on submit are ignored until the four required fields hold text.
     */
    private boolean canSubmit = false;
    private ImageView switch_share;
    /**
     * Set in onCreate and cleared in onDestroy; it stays non-null only while the activity that set
     * it is alive.
     */
    public static GoodsOnHomeAty mInstance;
    /**
     * Options for the delivery picker, where index 0 is self delivery and index 1 is platform
     * shipping, matching the index selMethod computes.
     */
    List<String> methodList = new ArrayList<>();

    private int deliveryType = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because every findViewById lookup there depends
        // on it.
        super.setContentView(R.layout.aty_goodson_home);
        mInstance = this;
        findViews();
        setViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv))
                .setText("商品需求");
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setText("历史记录");
        right_tv.setVisibility(View.VISIBLE);
        input_commondrugname = (EditText) findViewById(R.id.input_commondrugname);
        input_drugname = (EditText) findViewById(R.id.input_drugname);
        input_drugfactory = (EditText) findViewById(R.id.input_drugfactory);
        input_spec = (EditText) findViewById(R.id.input_spec);
        input_remark = (EditText) findViewById(R.id.input_remark);
        input_phone = (EditText) findViewById(R.id.input_phone);
        input_person = (EditText) findViewById(R.id.input_person);
        input_distrumethod = (EditText) findViewById(R.id.input_distrumethod);
        // Each field gets its own watcher instance; remark and the delivery field get none, so
        // editing them never changes the button state.
        input_commondrugname.addTextChangedListener(new MyTextWatcher());
        input_drugname.addTextChangedListener(new MyTextWatcher());
        input_drugfactory.addTextChangedListener(new MyTextWatcher());
        input_spec.addTextChangedListener(new MyTextWatcher());
        input_phone.addTextChangedListener(new MyTextWatcher());
        input_person.addTextChangedListener(new MyTextWatcher());
        sel_spec = (LinearLayout) findViewById(R.id.sel_spec);
        sel_distrumethod = (LinearLayout) findViewById(R.id.sel_distrumethod);
        tv_distrumethod = (TextView) findViewById(R.id.tv_distrumethod);
        input_retailmoney = (TextView) findViewById(R.id.input_retailmoney);
        input_profitmoney = (TextView) findViewById(R.id.input_profitmoney);
        submit = (TextView) findViewById(R.id.submit);
        switch_share = (ImageView) findViewById(R.id.switch_share);
    }

    private void setViews() {
        // Cleared first so a repeated call cannot add the two options twice.
        methodList.clear();
        methodList.add("自主配送");
        methodList.add("平台代发货");
        switch_share.setOnClickListener(this);
        input_retailmoney.setOnClickListener(this);
        input_profitmoney.setOnClickListener(this);
        sel_distrumethod.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points at this instance, so a newer instance that already
        // replaced it keeps its reference.
        if (mInstance == this) mInstance = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
                startActivity(new Intent(XHThis,GoodsOnHistoryAty.class));
                break;
            case R.id.sel_distrumethod:
                break;
            case R.id.switch_share:
                isShare = !isShare;
                // The selected state is what changes the switch's look; isShare alone is not
                // shown.
                switch_share.setSelected(isShare);
                break;
            case R.id.input_retailmoney:
                // The ¥ sign (U+00A5) is removed so the dialog is prefilled with the bare number,
                // e.g. "¥12.50" becomes "12.50"; type 1 means retail price.
                showInputMoneyDialog(1,input_retailmoney.getText().toString().replace('\u00A5' + "" ,""));
                break;
            case R.id.input_profitmoney:
                // Type 2 means profit; the same stripping applies.
                showInputMoneyDialog(2,input_profitmoney.getText().toString().replace('\u00A5' + "" ,""));
                break;
            case R.id.submit:
                submit();
                break;
        }
    }
    private void submit() {
        // canSubmit is only updated by refreshBtnUI, so this guard reflects the last text change
        // or dialog close.
        if (!canSubmit) {
            return;
        }
        submitGoodOn();
    }

    /*
    TODO 选择配送方式
     */
    private void selMethod() {
        // Maps the current label to a preselected row: empty text gives 0, "自主配送" gives 0, and any
        // other non-empty text gives 1.
        String distrumethod = tv_distrumethod.getText().toString();
        int selectIndex = 0;
        if (!StringUtil.isEmpty(distrumethod)) {
            if (distrumethod.equals("自主配送")) {
                selectIndex = 0;
            } else {
                selectIndex = 1;
            }
        }

        ChangeDatePopwindow menuWindow = new ChangeDatePopwindow(XHThis, selectIndex, methodList);
        menuWindow.showAtLocation(tv_distrumethod, Gravity.BOTTOM, 0, 0);
        // The chosen option becomes the label, and the button state is recomputed afterwards.
        menuWindow.setBirthdayListener(method -> {
            tv_distrumethod.setText(method);
            refreshBtnUI();
        });
    }

    /*
    检查是否能提交
     */
    private boolean checkCanSubmit() {
        // True only when common name, brand name, spec and manufacturer are all non-empty; phone
        // and contact person have watchers but are not required here.
        boolean canSubmit = false;
        String commondrugname = input_commondrugname.getText().toString();
        String drugname = input_drugname.getText().toString();
        String spec = input_spec.getText().toString();
        String drugFactory = input_drugfactory.getText().toString();

        if (!StringUtil.isEmpty(commondrugname) && !StringUtil.isEmpty(drugname) &&
                 !StringUtil.isEmpty(spec) &&  !StringUtil.isEmpty(drugFactory)) {
            canSubmit = true;
        }
        return  canSubmit;
    }

    private void refreshBtnUI() {
        // The flag and the background are set together so the button's colour always matches
        // whether submit will act.
        if (checkCanSubmit()) {
            canSubmit = true;
            submit.setBackgroundResource(R.drawable.bg_btn_blue);
        } else {
            canSubmit = false;
            submit.setBackgroundResource(R.drawable.bg_btn_gray);
        }
    }

    /*
    输入金额
     */
    private void showInputMoneyDialog(int type,String beforeText) {
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_edit, null);
        // A full-screen, focusable popup, so it takes the keyboard input and key events while
        // open.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView btn_cancle = (TextView) view.findViewById(R.id.btn_cancle);
        final EditText tv_message = (EditText) view.findViewById(R.id.tv_message);

        // Prefills the previous value and moves the cursor to its end; an empty value leaves the
        // field blank.
        if (!StringUtil.isEmpty(beforeText)) {
            tv_message.setText(beforeText);
            tv_message.setSelection(tv_message.getText().toString().length());
        }
        // Requests a numeric keyboard that allows a decimal point.
        tv_message.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (type == 2) {
            // Profit uses a MoneyUtils watcher built with setDigits(1), while retail uses
            // setDigits(2).
            tv_message.addTextChangedListener(new MoneyUtils(tv_message).setDigits(1));
        } else {
            tv_message.addTextChangedListener(new MoneyUtils(tv_message).setDigits(2));
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first triggers the dismiss listener, which restores the window alpha
                // and hides the keyboard.
                popupWindow.dismiss();
                if (type == 1) {
                    // Retail text goes through MathUtls.getRounding before display, while profit
                    // text is shown as typed; both get the ¥ prefix that submitGoodOn strips
                    // later.
                    String str = MathUtls.getRounding(tv_message.getText().toString());
                    input_retailmoney.setText("\u00A5"+str);
                }else{
                    input_profitmoney.setText("\u00A5"+tv_message.getText().toString());
                }
                FunctionHelper.hideSoftInputKey(XHThis);
                refreshBtnUI();
            }
        });
        // Cancel leaves the target text view unchanged and only refreshes the button.
        btn_cancle.setOnClickListener(v -> {
            popupWindow.dismiss();
            refreshBtnUI();
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            // Measures with unspecified sizes; any exception is printed and ignored so the popup
            // is still shown.
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置好参数之后再show
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        // Runs on every dismissal (OK, cancel or touch outside), so alpha and the keyboard are
        // always restored.
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            FunctionHelper.hiddenSoftKey(tv_message);
            FunctionHelper.hideSoftInput(XHThis);
        });

    }
    /*
    TODO 发布求购商品
     */
    private void submitGoodOn() {
        // All field values are read here on the UI thread and captured by the authorization
        // callback below.
        String drugCommonName = input_commondrugname.getText().toString();
        String drugName = input_drugname.getText().toString();
        String standard = input_spec.getText().toString();
        String producerName = input_drugfactory.getText().toString();
        String deliveryType =  input_distrumethod.getText().toString();
        String retailPrice = input_retailmoney.getText().toString();
        String doctorProfit = input_profitmoney.getText().toString();
        String remark = input_remark.getText().toString();
        String phone = input_phone.getText().toString();
        String person =  input_person.getText().toString();
        // Fields are checked one by one, and the first that contains emoji shows a toast and stops
        // the submit before any request is built.
        if(InputUtils.containsEmoji(drugCommonName)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }
        if(InputUtils.containsEmoji(drugName)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }
        if(InputUtils.containsEmoji(standard)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }

        if(InputUtils.containsEmoji(producerName)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }
        if(InputUtils.containsEmoji(phone)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }
        if(InputUtils.containsEmoji(person)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }

        if(InputUtils.containsEmoji(remark)){
            ViewHub.showToast(XHThis,"请不要输入表情等非法字符哦");
            return;
        }
        // The JSON body is built and sent only inside onGo, so nothing is posted unless
        // goAuthorization calls it.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {

            @Override
            public Object onGo() {


                JSONObject jsonObject = new JSONObject();
                try {
                    // This deliveryType is the local string read from input_distrumethod.
                    jsonObject.put("deliveryType",deliveryType);
                    String profit = doctorProfit.replace('\u00A5' + "" ,"");
                    // With the ¥ removed, an empty profit is sent as "0", e.g. "" becomes "0" and
                    // "¥3.5" becomes "3.5"; retail is stripped the same way but an empty value is
                    // sent as an empty string.
                    jsonObject.put("doctorProfit",StringUtil.isEmpty(profit) ? String.valueOf(0) : profit);
                    jsonObject.put("retailPrice",retailPrice.replace('\u00A5' + "" ,""));
                    jsonObject.put("drugCommonName",drugCommonName);
                    jsonObject.put("drugName",drugName);
                    jsonObject.put("isShared",isShare);//标志是否共享给其他人,默认值为false
                    // Sent as the string "0".
                    jsonObject.put("pkid",String.valueOf(0));
                    jsonObject.put("producerName",producerName);
                    // The remark key is left out entirely when the field is empty.
                    if(!StringUtil.isEmpty(remark)){
                        jsonObject.put("remark",remark);
                    }
                    jsonObject.put("standard",standard);
                    jsonObject.put("contacts",person);
                    jsonObject.put("tel",phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON text is posted with a UTF-8 JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .DrugListingApp(body)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<String>(XHThis, true, "加载中.") {
                            @Override
                            public void onNext(String mResponse) {
                                super.onNext(mResponse);
                                // A non-empty reply is treated as the new record's id and passed
                                // as the pkid extra; an empty reply shows no toast and keeps the
                                // form.
                                if (!StringUtil.isEmpty(mResponse)){
                                    ViewHub.showivToast("提交成功");
                                    startActivity(new Intent(XHThis,GoodsOnDetailAty.class).putExtra("pkid",mResponse));
                                    // Clearing after starting the detail screen leaves the form
                                    // empty when the user returns.
                                    clearData();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                boolean isModel = e instanceof NullPointerException;
                            }




                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are empty.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluates the required fields after every edit, including the empty text set by
            // clearData.
            refreshBtnUI();
        }
    }

    /*
    清除数据
     */
    private void clearData() {
        // Each setText("") fires the field's watcher, so refreshBtnUI runs and the button turns
        // gray again.
        input_commondrugname.setText("");
        input_drugname.setText("");
        input_spec.setText("");
        input_drugfactory.setText("");
        // Phone, contact person and input_distrumethod are not reset here and keep their values.
        tv_distrumethod.setText("");
        input_retailmoney.setText("");
        input_profitmoney.setText("");
        input_remark.setText("");
        // The flag and the switch look are reset together so they stay in step.
        isShare = false;
        switch_share.setSelected(false);
    }
}
