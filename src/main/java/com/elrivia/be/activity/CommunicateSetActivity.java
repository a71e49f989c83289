/*
 * Shows and toggles two switches for the chat id passed in: pinning to the top (sticky) and
 * do-not-disturb. A third row opens a settings screen for the member. The switches first show the
 * state stored in PreferenceUtils, then getHXUseInfo reloads every flag from the server, rewrites
 * the stored flags and the shared BWApplication maps, and redraws. A tap records the pending
 * change in type and time, setSwitch sends it, and showView flips and saves the local flag only
 * after the request completes.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.patient.PatientSetttingActivity;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.HxBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Nick_Name, mid and hxId keep these defaults when the intent carries no extras.
     */
    private String Nick_Name = "";
    private int mid = 0;
    private String hxId = "";
    /**
     * For a sticky change this is the current time in milliseconds when pinning and 0 when
     * unpinning. For a do-not-disturb change it is forced to 0. It is sent in the request and
     * later saved as the stored sticky value.
     */
    private long time;
    /**
     * 1 means sticky and 2 means do-not-disturb. onClick sets it, and setSwitch and showView read
     * it later, after the request returns, so it must still hold the value of the tap that started
     * the request.
     */
    private int type;

    private ImageView iv_sw_01;
    private ImageView iv_sw_02;
    private TextView tv_ff;
    private LinearLayout  s_03;

    private boolean isSticky;
    private boolean isNoInterruptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_set);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("沟通设置");
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If getExtras() returns null, the NullPointerException is caught and the defaults stay.
        // An empty hxId then makes the switch taps show a toast instead of sending anything.
        try {
            Nick_Name = getIntent().getExtras().getString("userName");
            mid = getIntent().getExtras().getInt("hz_mid", 0);
            hxId = getIntent().getExtras().getString("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_sw_01 = (ImageView) findViewById(R.id.iv_sw_01);
        iv_sw_02 = (ImageView) findViewById(R.id.iv_sw_02);
        tv_ff = (TextView) findViewById(R.id.tv_ff);
        s_03 = (LinearLayout) findViewById(R.id.s_03);
        findViewById(R.id.s_01).setOnClickListener(this);
        findViewById(R.id.s_02).setOnClickListener(this);
        s_03.setOnClickListener(this);

        // Stored state is drawn first so the switches are correct before the server reply arrives.
        // The stored sticky value is a timestamp, so any value above 0 counts as pinned.
        isSticky = PreferenceUtils.getInstance().getIsSticky(hxId) > 0;
        isNoInterruptions = PreferenceUtils.getInstance().getIsNoInterruptions(hxId);
        showStatus();

        getHXUseInfo();

        initSubView();
    }

    private void initSubView() {
        // If the function is open, the row is drawn in the title colour and enabled. If not, it is
        // greyed and disabled, so taps on s_03 no longer reach onClick.
        int set_title_color = ContextCompat.getColor(XHThis, R.color.text_black);
        int set_content_color = ContextCompat.getColor(XHThis, R.color.wheel_timebtn_pre);

        if (SubUtils.isOpenFunction("付费咨询设置")) {
            tv_ff.setTextColor(set_title_color);
            s_03.setEnabled(true);
        } else {
            tv_ff.setTextColor(set_content_color);
            s_03.setEnabled(false);
        }
    }

    /**
     * sw_right draws a switch as on and sw_left as off.
     */
    private void showStatus() {
        if (isSticky) {
            iv_sw_01.setImageResource(R.drawable.sw_right);
        } else {
            iv_sw_01.setImageResource(R.drawable.sw_left);
        }
        if (isNoInterruptions) {
            iv_sw_02.setImageResource(R.drawable.sw_right);
        } else {
            iv_sw_02.setImageResource(R.drawable.sw_left);
        }
    }
    private void getHXUseInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getHXUseInfo(BWApplication.getCurrentUserId())
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.<HxBean>handleResult())
                        .subscribeWith(new CommonSubscriber<HxBean>(XHThis) {
                            @Override
                            public void onNext(HxBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    // The profile fields are cached whenever a bean arrives, even
                                    // one with no message settings.
                                    PreferenceUtils.getInstance().saveNickname(bean.getDrname());
                                    PreferenceUtils.getInstance().savePhoto(bean.getHead());
                                    PreferenceUtils.getInstance().saveHXUserId(bean.getUserid());
                                    // An empty settings list leaves every stored flag and both
                                    // shared maps as they were.
                                    if (!ListUtils.isEmpty(bean.getMsgSetInfo())) {
                                        // First pass: type 1 ids go into setTophxList and every
                                        // other type into noDisturbHxList. This pass only adds, so
                                        // the maps keep ids from earlier replies.
                                        for (HxBean.MsgSetInfoBean infoBean : bean.getMsgSetInfo()) {
                                            if (!StringUtil.isEmpty(infoBean.getHxId())) {
                                                if (infoBean.getType() == 1) {
                                                    BWApplication.setTophxList.put(infoBean.getHxId(), infoBean.getHxId());
                                                } else {
                                                    BWApplication.noDisturbHxList.put(infoBean.getHxId(), infoBean.getHxId());
                                                }
                                            }
                                        }
                                        // Clears the stored flag keys, of the form userObjId + "_"
                                        // + id + "_IsSticky" or "_isNoInterruptions", for every id
                                        // currently in the maps. Ids the server no longer lists
                                        // are reset as well.
                                        for (Iterator iterator = BWApplication.setTophxList.entrySet().iterator(); iterator.hasNext(); ) {
                                            PreferenceUtils.getInstance().removeKey(PreferenceUtils.getInstance().getUserObjId() + "_" + ((Map.Entry) iterator.next()).getKey() + "_IsSticky");
                                        }
                                        for (Iterator iterator = BWApplication.noDisturbHxList.entrySet().iterator(); iterator.hasNext(); ) {
                                            PreferenceUtils.getInstance().removeKey(PreferenceUtils.getInstance().getUserObjId() + "_" + ((Map.Entry) iterator.next()).getKey() + "_isNoInterruptions");
                                        }
                                        // Second pass writes the server's state back. For example,
                                        // {A, type 1, time 500} stores sticky 500 for A, and {B,
                                        // type 2} stores do-not-disturb true for B. Other types
                                        // get their key cleared but nothing stored.
                                        for (HxBean.MsgSetInfoBean infoBean : bean.getMsgSetInfo()) {
                                            if (infoBean.getType() == 1) {
                                                if (!TextUtils.isEmpty(infoBean.getHxId())) {
                                                    PreferenceUtils.getInstance().saveIsSticky(infoBean.getHxId(), infoBean.getTime());
                                                }
                                            } else if (infoBean.getType() == 2) {
                                                if (!TextUtils.isEmpty(infoBean.getHxId())) {
                                                    PreferenceUtils.getInstance().saveIsNoInterruptions(infoBean.getHxId(), true);
                                                }
                                            }
                                        }

                                        // Re-reads the flags for this screen's chat id only and
                                        // redraws the switches.
                                        isSticky = PreferenceUtils.getInstance().getIsSticky(hxId) <= 0 ? false : true;
                                        isNoInterruptions = PreferenceUtils.getInstance().getIsNoInterruptions(hxId);
                                        showStatus();
                                    }
                                }
                            }
                        }));
                return null;
            }
        },  this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.s_01) {
            type = 1;
            if (!TextUtils.isEmpty(hxId)) {
                // Example: isSticky is false, so time becomes the current time and the request
                // asks for isSet true.
                if (!isSticky) {
                    time = System.currentTimeMillis();
                } else {
                    time = 0;
                }
                setSwitch();
            } else {
                ViewHub.showShortToast(XHThis, "聊天id不能为空");
            }
        } else if (id == R.id.s_02) {
            type = 2;
            if (!TextUtils.isEmpty(hxId)) {
                setSwitch();
            } else {
                ViewHub.showShortToast(XHThis, "聊天id不能为空");
            }
        } else if (id == R.id.s_03) {
            // mid is passed as a string, so a missing member id arrives as "0".
            Intent intent = new Intent(XHThis,PatientSetttingActivity.class);
            intent.putExtra("userId",mid+"");
            intent.putExtra("userName",Nick_Name);
            startActivity(intent);
        }
    }

    private void setSwitch() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // isSet is the requested new state, the inverse of the current flag. The local
                // flag stays unchanged until the response arrives.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("hxId", hxId);
                    jsonObject.put("memberId", mid);
                    jsonObject.put("type", type);
                    if (type == 1) {
                        jsonObject.put("isSet", !isSticky);
                    } else if (type == 2) {
                        // Do-not-disturb has no timestamp, so time is forced to 0. This also
                        // overwrites any value left from an earlier sticky tap.
                        time = 0;
                        jsonObject.put("isSet", !isNoInterruptions);
                    }
                    jsonObject.put("time", time);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).setCommunicateMessage(requestBody)
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.<Object>handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "编辑中") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    showView();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException reaching onError is handled like
                                    // success and the switch still flips. Any other error leaves
                                    // the local state unchanged.
                                    if (e instanceof NullPointerException){
                                        showView();
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    // When the JSON cannot be built, no request is sent and nothing changes.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Flips the flag for the pending type and saves it. Sticky is saved as time, the timestamp or
     * 0, so the later check getIsSticky > 0 reads it back correctly. Do-not-disturb is saved as
     * the new boolean.
     */
    private void showView() {
        if (type == 1) {
            isSticky = !isSticky;
            PreferenceUtils.getInstance().saveIsSticky(hxId, time);
        } else if (type == 2) {
            isNoInterruptions = !isNoInterruptions;
            PreferenceUtils.getInstance().saveIsNoInterruptions(hxId, isNoInterruptions);
        }
        showStatus();
    }
}
