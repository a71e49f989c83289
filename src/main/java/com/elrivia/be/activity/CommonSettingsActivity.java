/*
 * Shows a settings screen whose two on/off switches, Chinese-drug row and shortcut rows are driven
 * by cached preferences and refreshed from the server. onCreate draws the switches from cached
 * flags and then asks the server for the config list, while onResume fetches global data that
 * updates the Chinese-drug state and default. Clicks either open other screens or send a toggle
 * request, and the local flag, preference and drawn switch change only in that request's
 * callbacks. Every network call runs inside BaseHttpUtils.goAuthorization and is registered
 * through addSubscribe.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.ApplyChineseDrugAty;
import com.elrivia.be.act.globaldata.GlobalDataBean;
import com.elrivia.be.act.patient.NewQuickReplyListActivity;
import com.elrivia.be.act.person.CaseFeeActivity;
import com.elrivia.be.act.person.CaseNormalActivity;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.SignDetailAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.DrConfigBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Switch image for the Is_Integral_Transfore flag; showIntegral_Transfore picks its drawable.
     */
    private ImageView iv_sw;
    /**
     * Starts true but is overwritten in onCreate from preferences, then by a type 1 entry from
     * getDrConfigList, and is inverted after a saveDrConfig(1) callback.
     */
    private boolean Is_Integral_Transfore = true;
    /**
     * Same lifecycle as Is_Integral_Transfore, for the type 2 entry and saveDrConfig(2); drawn on
     * iv_swdrug.
     */
    private boolean isDrugshow = true;
    private LinearLayout sw_drug, sw_chinesedrug, chinesedrugfirst;
    private ImageView iv_swdrug;
    private ImageView sw_cndrug;
    ImageView goOpen;
    /**
     * Set from global data in onResume and inverted on each sw_cndrug click; initChinese does not
     * read this field but a same-named local loaded from preferences.
     */
    private boolean isChineseFirst;
    /**
     * Tapping this view shows a tip message, guarded against fast repeat clicks.
     */
    private RelativeLayout iv_msgtip;

    private TextView tv1, tv_chinesedrug_states;
    private ImageView iv1;
    private LinearLayout s_01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_settings);
        iv_sw = findViewById(R.id.iv_sw);
        tv1 = findViewById(R.id.tv1);
        iv1 = findViewById(R.id.iv1);
        s_01 = (LinearLayout) findViewById(R.id.s_01);
        sw_drug = (LinearLayout) findViewById(R.id.sw_drug);
        iv_swdrug = (ImageView) findViewById(R.id.iv_swdrug);
        tv_chinesedrug_states = findViewById(R.id.tv_chinesedrug_states);
        chinesedrugfirst = findViewById(R.id.chinesedrugfirst);
        sw_chinesedrug = findViewById(R.id.sw_chinesedrug);
        sw_cndrug = findViewById(R.id.sw_cndrug);
        goOpen = findViewById(R.id.goOpen);

        iv_msgtip = findViewById(R.id.iv_msgtip);
        iv_msgtip.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_tv)).setText("常用设置");
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        s_01.setOnClickListener(this);
        tv_chinesedrug_states.setOnClickListener(this);
        findViewById(R.id.s_02).setOnClickListener(this);
        findViewById(R.id.s_03).setOnClickListener(this);
        findViewById(R.id.s_04).setOnClickListener(this);
        findViewById(R.id.s_05).setOnClickListener(this);
        findViewById(R.id.s_06).setOnClickListener(this);
        findViewById(R.id.s_07).setOnClickListener(this);
        findViewById(R.id.line_sign).setOnClickListener(this);
        sw_drug.setOnClickListener(this);
        sw_cndrug.setOnClickListener(this);
        chinesedrugfirst.setOnClickListener(this);
        goOpen.setOnClickListener(this);
        // The cached flags are read before showIntegral_Transfore so the switches show a state at
        // once; getDrConfigList then replaces it with the server's values.
        Is_Integral_Transfore = PreferenceUtils.getInstance().getIs_Integral_Transfore();
        isDrugshow = PreferenceUtils.getInstance().getIsDrugshow();
        showIntegral_Transfore();
        getDrConfigList();
        initSubView();
    }

    /**
     * Greys out and disables the s_01 row when SubUtils.isOpenFunction reports the function
     * closed; a disabled view does not call its click listener, so CaseFeeActivity cannot be
     * opened then.
     */
    private void initSubView() {
        final int txtColor = ContextCompat.getColor(XHThis, R.color.text_black);
        final int txtSubColor = ContextCompat.getColor(XHThis, R.color.wheel_timebtn_pre);
        if (SubUtils.isOpenFunction("付费咨询")) {//正常
            tv1.setTextColor(txtColor);
            iv1.setImageResource(R.drawable.iv_set1);
            s_01.setEnabled(true);
        } else {//灰色
            tv1.setTextColor(txtSubColor);
            iv1.setImageResource(R.drawable.iv_set_un1);
            s_01.setEnabled(false);
        }
    }

    /**
     * Redraws the Chinese-drug area from the cached state code and default flag, so callers must
     * save those preferences first.
     */
    private void initChinese() {
        final int CMS = PreferenceUtils.getInstance().getChineseState();
        // This local shadows the field of the same name, so the drawn switch follows the saved
        // preference, not the field.
        final boolean isChineseFirst = PreferenceUtils.getInstance().getChineseFirst();
        // Visibilities are reset before the switch because only case 0 shows goOpen and hides the
        // status text; without the reset a later redraw would keep the previous state's layout.
        goOpen.setVisibility(View.GONE);
        tv_chinesedrug_states.setVisibility(View.VISIBLE);
        // State 0 shows the goOpen button, 1 and 3 show a status label, 2 shows the default
        // switch, and any other code hides both rows; for example state 2 with a saved default of
        // true draws sw_right.
        switch (CMS) {
            case 0:
                sw_chinesedrug.setVisibility(View.VISIBLE);
                chinesedrugfirst.setVisibility(View.GONE);
                tv_chinesedrug_states.setText("去开通");
                tv_chinesedrug_states.setVisibility(View.GONE);
                goOpen.setVisibility(View.VISIBLE);
                break;
            case 1:
                sw_chinesedrug.setVisibility(View.VISIBLE);
                chinesedrugfirst.setVisibility(View.GONE);
                tv_chinesedrug_states.setText("审核中");
                break;
            case 2:
                sw_chinesedrug.setVisibility(View.GONE);
                chinesedrugfirst.setVisibility(View.VISIBLE);
                sw_cndrug.setBackgroundResource(isChineseFirst ? R.drawable.sw_right : R.drawable.sw_left);
                break;
            case 3:
                sw_chinesedrug.setVisibility(View.VISIBLE);
                chinesedrugfirst.setVisibility(View.GONE);
                tv_chinesedrug_states.setText("未通过");
                break;
            default:
                sw_chinesedrug.setVisibility(View.GONE);
                chinesedrugfirst.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_msgtip) {
            // Fast repeat taps are ignored so the tip dialog is not opened twice.
            if (FunctionHelper.isFastClick()) {
                return;
            }
            showTips("不启用，则图文咨询，积分消息等不发送短信通知提醒");
        } else if (view.getId() == R.id.s_01) {
            startActivity(new Intent(XHThis, CaseFeeActivity.class));
        } else if (view.getId() == R.id.s_02) {
            startActivity(new Intent(XHThis, CaseNormalActivity.class));
        } else if (view.getId() == R.id.s_03) {
            startActivity(new Intent(XHThis, HelpActivity.class));
        } else if (view.getId() == R.id.s_04) {
            startActivity(new Intent(XHThis, NewQuickReplyListActivity.class));
        } else if (view.getId() == R.id.s_05) {
            goWelCome();
        } else if (view.getId() == R.id.s_06) {
            // s_06 and sw_drug are both toggles; they send type 1 and type 2 to saveDrConfig,
            // which requests the opposite of the current flag.
            saveDrConfig(1);
        } else if (view.getId() == R.id.s_07) {
            startActivity(new Intent(XHThis, ContentFeeAddActivity.class));
        } else if (view.getId() == R.id.line_sign) {
            getSignatureInfo();
        } else if (view.getId() == R.id.sw_drug) {
            saveDrConfig(2);
        } else if (view.getId() == R.id.tv_chinesedrug_states || view.getId() == R.id.goOpen) {
            startActivity(new Intent(XHThis, ApplyChineseDrugAty.class));
        } else if (view.getId() == R.id.sw_cndrug) {
            if (FunctionHelper.isFastClick()) {
                return;
            }
            // The field is flipped before the request; the preference and drawn switch change only
            // in setChineseDefalut's success or NullPointerException callbacks.
            isChineseFirst = !isChineseFirst;
            setChineseDefalut(isChineseFirst);

        }


    }

    /**
     * 获取签名信息
     */
    private void getSignatureInfo() {
        BaseHttpUtils.goAuthorization(() -> {
            HashMap<String, Object> request = new HashMap<>();
            addSubscribe(HttpManager
                    .getInstance()
                    .getPinHuoNoCacheApi(TAG)
                    .getSignatureInfo(request)
                    .compose(RxUtil.rxSchedulerHelper())
                    .compose(RxUtil.<SignBean>handleResult())
                    .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                        @Override
                        public void onNext(SignBean entity) {
                            super.onNext(entity);
                            // A null result or a closed signature opens OpenSignAty; only an open
                            // one opens SignDetailAty.
                            if (entity != null) {
                                if (entity.isIsOpen()) {
                                    startActivity(new Intent(XHThis, SignDetailAty.class));
                                } else {
                                    startActivity(new Intent(XHThis, OpenSignAty.class));
                                }
                            } else {
                                startActivity(new Intent(XHThis, OpenSignAty.class));
                            }

                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                        }
                    }));
            // The authorization callback must return an Object; nothing here uses the value.
            return null;
        }, XHThis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global data is fetched on every resume, so a Chinese-drug state changed on another
        // screen shows when the user returns here.
        getglobalData();
    }

    /**
     * Holds the last welcome text received; a later null response reopens the editor with this
     * earlier text.
     */
    String content = "";

    private void goWelCome() {
        BaseHttpUtils.goAuthorization(() -> {
            addSubscribe(HttpManager
                    .getInstance()
                    .getPinHuoNoCacheApi(TAG)
                    .getFrConsultWelSpeech()
                    .compose(RxUtil.rxSchedulerHelper())
                    .compose(RxUtil.<Object>handleResult())
                    .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "正在获取中...") {
                        @Override
                        public void onNext(Object entity) {
                            super.onNext(entity);
                            if (entity != null) {
                                // Whatever object the server returns is turned into text with
                                // toString and kept in the field.
                                CommonSettingsActivity.this.content = entity.toString();
                            }
                            goToWelComeActy(content);
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            // A NullPointerException is treated like a success and the editor
                            // opens with the current content; other errors open nothing.
                            if (t instanceof NullPointerException) {
                                goToWelComeActy(content);
                            }
                        }
                    }));
            return null;
        }, XHThis);
    }

    /**
     * 获取开关状态
     */
    private void getDrConfigList() {
        BaseHttpUtils.goAuthorization(() -> {
            addSubscribe(HttpManager
                    .getInstance()
                    .getPinHuoNoCacheApi(TAG)
                    .getDrConfigList()
                    .compose(RxUtil.rxSchedulerHelper())
                    .compose(RxUtil.<List<DrConfigBean>>handleResult())
                    .subscribeWith(new CommonSubscriber<List<DrConfigBean>>(XHThis, false, "正在获取中...") {
                        @Override
                        public void onNext(List<DrConfigBean> data) {
                            super.onNext(data);
                            // Entries with type 1 or 2 set the matching flag, and a value of "1"
                            // means on; for example [{type 1, "0"}, {type 2, "1"}] gives
                            // Is_Integral_Transfore false and isDrugshow true.
                            if (!ListUtils.isEmpty(data)) {
                                for (DrConfigBean entity : data) {
                                    if (entity != null) {
                                        if (entity.getType() == 1) {
                                            Is_Integral_Transfore = entity.getValue().equals("1");
                                            // A type 1 entry skips the type 2 check below.
                                            continue;
                                        }

                                        if (entity.getType() == 2) {
                                            isDrugshow = entity.getValue().equals("1");
                                        }

                                    }
                                }
                            }
                            // Both flags are saved even for an empty or null list, which writes
                            // back the values already held in the fields.
                            PreferenceUtils.getInstance().saveIntegral_Transfore(Is_Integral_Transfore);
                            PreferenceUtils.getInstance().saveIsDrugshow(isDrugshow);
                            showIntegral_Transfore();
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            // On a NullPointerException the switches are redrawn from the fields
                            // as they stand; other errors leave the screen unchanged.
                            if (t instanceof NullPointerException) {
                                showIntegral_Transfore();
                            }
                        }
                    }));
            return null;
        }, XHThis);
    }

    /**
     * Asks the server to invert one switch, type 1 for Is_Integral_Transfore and type 2 for
     * isDrugshow, and inverts the local flag only when the call answers.
     */
    private void saveDrConfig(final int type) {
        try {
            BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                @Override
                public Object onGo() {
                    JSONObject request = new JSONObject();
                    try {
                        String str = "";
                        // The requested value is the opposite of the current flag; for example
                        // with Is_Integral_Transfore true, type 1 sends {"type":1,"value":"0"},
                        // and any other type sends an empty value.
                        if (type == 1) {
                            if (!Is_Integral_Transfore) {
                                str = "1";
                            } else {
                                str = "0";
                            }
                        } else if (type == 2) {
                            if (!isDrugshow) {
                                str = "1";
                            } else {
                                str = "0";
                            }
                        }
                        request.put("type", type);
                        request.put("value", str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The request object is sent as a JSON body in UTF-8.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), request.toString());
                    addSubscribe(HttpManager
                            .getInstance()
                            .getPinHuoNoCacheApi(TAG)
                            .saveDrConfig(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Object>handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "正在设置中....") {
                                @Override
                                public void onNext(Object data) {
                                    super.onNext(data);
                                    // The local flag and preference are inverted only here, after
                                    // the server answers, so the drawn switch does not change when
                                    // the request fails.
                                    if (type == 1) {
                                        Is_Integral_Transfore = !Is_Integral_Transfore;
                                        PreferenceUtils.getInstance().saveIntegral_Transfore(Is_Integral_Transfore);
                                    } else if (type == 2) {
                                        isDrugshow = !isDrugshow;
                                        PreferenceUtils.getInstance().saveIsDrugshow(isDrugshow);
                                    }
                                    showIntegral_Transfore();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException is handled exactly like a success,
                                    // inverting the flag and redrawing.
                                    if (t instanceof NullPointerException) {
                                        if (type == 1) {
                                            Is_Integral_Transfore = !Is_Integral_Transfore;
                                            PreferenceUtils.getInstance().saveIntegral_Transfore(Is_Integral_Transfore);
                                        } else if (type == 2) {
                                            isDrugshow = !isDrugshow;
                                            PreferenceUtils.getInstance().saveIsDrugshow(isDrugshow);
                                        }
                                        showIntegral_Transfore();
                                    }
                                }
                            }));
                    return null;
                }
            }, XHThis);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void getglobalData() {
        // The shared luckList is emptied before the request, so it stays empty until a response
        // with activities arrives, and stays empty if the call fails.
        BWApplication.luckList.clear();
        BaseHttpUtils.goAuthorization(() -> {
            HashMap<String, Object> request = new HashMap<>();
            addSubscribe(HttpManager
                    .getInstance()
                    .getPinHuoNoCacheApi(TAG)
                    .getglobalData(request)
                    .compose(RxUtil.rxSchedulerHelper())
                    .compose(RxUtil.handleResult())
                    .subscribeWith(new CommonSubscriber<GlobalDataBean>(XHThis, false, "") {
                        @Override
                        public void onNext(GlobalDataBean entity) {
                            super.onNext(entity);
                            if (entity != null) {
                                // An empty phone value is replaced by a fixed placeholder string
                                // before saving; the helper phone below follows the same rule.
                                if (!StringUtil.isEmpty(entity.getServicePhone())) {
                                    PreferenceUtils.getInstance().saveServicePhone(entity.getServicePhone());
                                } else {
                                    PreferenceUtils.getInstance().saveServicePhone("000-00000000");
                                }

                                if (!StringUtil.isEmpty(entity.getHelperPhone())) {
                                    PreferenceUtils.getInstance().saveHelperPhone(entity.getHelperPhone());
                                } else {
                                    PreferenceUtils.getInstance().saveHelperPhone("000-00000000");
                                }
                                // Only the preference is updated here; the isDrugshow field and
                                // the iv_swdrug switch keep their values until another path
                                // redraws them.
                                PreferenceUtils.getInstance().saveIsDrugshow(entity.isShowIndex());
                                PreferenceUtils.getInstance().saveChineseFirst(entity.isCmDefault());
                                PreferenceUtils.getInstance().saveChineseState(entity.getCmStatus());
                                // The field and the preferences are set before initChinese, which
                                // reads the just-saved state and default.
                                isChineseFirst = entity.isCmDefault();
                                initChinese();
                                // Activities from the response refill the list cleared at the
                                // start of getglobalData.
                                if (!ListUtils.isEmpty(entity.getActivitys())) {
                                    BWApplication.luckList.addAll(entity.getActivitys());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                        }
                    }));
            return null;
        }, XHThis);
    }

    /**
     * Draws both switches from the fields, sw_right for on and sw_left for off; callers update the
     * fields first.
     */
    private void showIntegral_Transfore() {
        if (Is_Integral_Transfore) {
            iv_sw.setImageResource(R.drawable.sw_right);
        } else {
            iv_sw.setImageResource(R.drawable.sw_left);
        }

        if (isDrugshow) {
            iv_swdrug.setImageResource(R.drawable.sw_right);
        } else {
            iv_swdrug.setImageResource(R.drawable.sw_left);
        }
    }

    /**
     * Opens the welcome text editor, passing the text under the extra key "content".
     */
    private void goToWelComeActy(String content) {
        Intent intent = new Intent(XHThis, WelcomInputActivity.class);
        intent.putExtra("content", content);
        startActivity(intent);
    }

    /**
     * Sends the new Chinese-drug default to the server and, on an answer, saves it and redraws the
     * Chinese-drug area.
     */
    public void setChineseDefalut(final boolean isDefault) {
        BaseHttpUtils.goAuthorization(() -> {
            try {
                addSubscribe(HttpManager
                        .getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .setChineseDefalut(isDefault)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<Object>handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(Object entity) {
                                super.onNext(entity);
                                ViewHub.showivToast("操作成功");
                                // Saving before initChinese matters because initChinese reads the
                                // default from preferences, not from the field.
                                PreferenceUtils.getInstance().saveChineseFirst(isDefault);
                                initChinese();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // A NullPointerException counts as success: the same toast, save
                                // and redraw run.
                                if (t instanceof NullPointerException) {
                                    ViewHub.showivToast("操作成功");
                                    PreferenceUtils.getInstance().saveChineseFirst(isDefault);
                                    initChinese();
                                }
                            }
                        }));
            } catch (Exception e) {
                // Exceptions while building the request are printed and swallowed, so the switch
                // keeps its drawn state.
                e.printStackTrace();
            }
            return null;
        }, XHThis);
    }

}
