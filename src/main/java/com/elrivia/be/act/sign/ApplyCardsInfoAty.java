/*
 * Collects a name and ID card number for electronic-signature enrollment, prefilled from
 * PreferenceUtils, and posts them to the signature-creation API. onCreate inflates the layout and
 * wires the views in findViews. Tapping the confirm view runs createSignature, which checks both
 * fields and then builds a JSON body inside the callback passed to BaseHttpUtils.goAuthorization.
 * On a successful response it opens SignDetailAty and finishes. The static mInstance points at the
 * live screen while it exists.
 */
package com.elrivia.be.act.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请身份信息界面
 */
public class ApplyCardsInfoAty extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so
     * destroying an older copy never wipes a reference held by a newer one.
     */
    public static ApplyCardsInfoAty mInstance = null;

    private EditText input1, input2;
    private TextView sure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_applycardinfo);
        mInstance = this;
        findViews();
    }


    /**
     * 找出控件
     */
    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("电子签名");
        input1 = findViewById(R.id.input1);
        input2 = findViewById(R.id.input2);
        // Limits typed input in the ID field to the characters accepted by listener.
        input2.setKeyListener(listener);
        String nickName = PreferenceUtils.getInstance().getNickName();
        input1.setText(nickName);
        // Places the cursor after the prefilled text; for example, a five-character name puts it
        // at index 5.
        input1.setSelection(input1.getText().toString().length());
        String idCardNumber = PreferenceUtils.getInstance().getIdCardNumber();
        input2.setText(idCardNumber);
        input2.setSelection(input2.getText().toString().length());
        sure = findViewById(R.id.sure);
        sure.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                createSignature();
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only digits and X in either case. It reports TYPE_CLASS_TEXT rather than a number
     * class, so the keyboard offers letters and X can be typed.
     */
    KeyListener listener = new NumberKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'X', 'x'};
            return numberChars;
        }

        @Override
        public int getInputType() {
            return android.text.InputType.TYPE_CLASS_TEXT;
        }
    };

    /**
     * 生成签名
     */
    private void createSignature() {
        // Both fields are sent as typed, and only emptiness is checked. The name is checked before
        // the number, and the first empty one shows a toast and returns early.
        String name = input1.getText().toString();
        String number = input2.getText().toString();
        if (StringUtil.isEmpty(name)) {
            ViewHub.showToast(XHThis, "请输入姓名");
            return;
        }
        if (StringUtil.isEmpty(number)) {
            ViewHub.showToast(XHThis, "请输入身份证号");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject obj = new JSONObject();
                try {
                    // Upper-cases the number, so "11010x" is sent as "11010X". The type is always
                    // 0 for this request.
                    obj.put("idCard", number.toUpperCase());
                    obj.put("name", name);
                    obj.put("type", 0);

                    // Posted as a JSON body. addSubscribe ties the subscription to this activity,
                    // and CommonSubscriber is given a loading message.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .createSignature(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(SignBean signBean) {
                                    super.onNext(signBean);
                                    // Success shows a toast, opens the signature detail screen and
                                    // finishes, so going back skips this form.
                                    ViewHub.showivToast("开通成功");
                                    startActivity(new Intent(XHThis, SignDetailAty.class));
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors get only CommonSubscriber's own handling, and the
                                    // form stays open for another try.
                                    super.onError(e);
                                }
                            }));
                } catch (JSONException e) {
                    // A JSON failure is only logged, and no request is sent.
                    e.printStackTrace();
                }
                // onGo always returns null.
                return null;
            }
        }, XHThis);
    }
}
