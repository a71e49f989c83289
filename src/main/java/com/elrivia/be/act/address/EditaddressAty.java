/*
 * Screen for creating or editing one delivery address, where the intent extra "pkid" picks the
 * mode and "-1" stands for a new address. In edit mode the activity requests the stored address
 * and fills the three text fields and the default switch. Save validates the fields and posts them
 * as JSON, and delete posts only the id. Each request runs inside BaseHttpUtils.goAuthorization
 * and is registered through addSubscribe, and the screen closes itself once a save or delete
 * reports success. The isdefault field mirrors the switch, and it is this field that gets sent.
 */
package com.elrivia.be.act.address;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.address.model.AddressInfoBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditaddressAty extends BaseActivity implements View.OnClickListener {
    /**
     * Refers to the live instance so other code can reach it; onDestroy resets it only if it still
     * points to this object, so an older instance's teardown cannot clear a newer one.
     */
    public static EditaddressAty mInstance = null;
    private EditText et1,et2,et3;
    private TextView save,right_tv;
    private Switch switchButton;
    /**
     * Mirrors the switch state; submit sends this field rather than reading the switch itself.
     */
    private boolean isdefault=false;
    /**
     * Address id; "-1" marks a new address and is sent unchanged in the save body in that mode.
     */
    private String pkid="-1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_editaddress);
        mInstance = EditaddressAty.this;
        pkid=getIntent().getStringExtra("pkid");
        // A missing or empty extra falls back to the new-address sentinel; any other value
        // triggers the detail request that prefills the form.
        if(StringUtil.isEmpty(pkid))pkid="-1";
        else DeliveryAddrDetail();//根据地址编号获取详情
        findViews();
    }

    private void findViews() {
        ((ImageView) this.findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        this.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        this.findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) this.findViewById(R.id.title_tv)).setText("编辑收货地址");
        et1 = (EditText) this.findViewById(R.id.et1);
        et2 = (EditText) this.findViewById(R.id.et2);
        et3 = (EditText) this.findViewById(R.id.et3);
        save = (TextView) this.findViewById(R.id.save);
        right_tv = (TextView) this.findViewById(R.id.right_tv);
        right_tv.setText("删除");
        // The delete action is only offered for an existing address; onClick checks the same
        // condition again before deleting.
        if(StringUtil.isEmpty(pkid)||pkid.equals("-1"))
            right_tv.setVisibility(View.GONE);
        else right_tv.setVisibility(View.VISIBLE);
        switchButton = (Switch) this.findViewById(R.id.isdefault);
        // Starts unchecked with isdefault false; in edit mode the DeliveryAddrDetail callback
        // later sets both from the loaded address.
        switchButton.setChecked(false);
        isdefault=false;
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Besides keeping isdefault in sync, the track drawable is swapped so the on and
                // off states look different.
                if (isChecked) {
                    switchButton.setTrackResource(R.drawable.bg_rect_addlabel);
                    isdefault=true;
                } else {
                    switchButton.setTrackResource(R.drawable.bg_isdefault);
                    isdefault=false;
                }
            }
        });
        save.setOnClickListener(this);
        right_tv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.save:
                submit();
                break;
            case R.id.right_tv:
                if(!StringUtil.isEmpty(pkid)&&!pkid.equals("-1"))
                delAddress();
                break;
        }
    }
    /**
     * Checks the trimmed inputs in a fixed order and stops at the first failure with a toast; only
     * when all pass is the save request built.
     */
    private void submit() {
        final String consignee=et1.getText().toString().trim();
        final String contact_number=et2.getText().toString().trim();
        final String addr=et3.getText().toString().trim();
        if(StringUtil.isEmpty(consignee)){
            Toast.makeText(EditaddressAty.this,"请填写收货人地址",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtil.isEmpty(contact_number)){
            Toast.makeText(EditaddressAty.this,"请填写收货人联系电话",Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepts only 11-character values starting with "1": "13800000000" passes, while
        // "1380000000" (10 characters) or "23800000000" fail. Only the first character and the
        // length are checked, not whether the rest are digits.
        if(!contact_number.startsWith("1") || contact_number.length()!=11){
            Toast.makeText(EditaddressAty.this,"请填写正确的联系电话",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtil.isEmpty(addr)){
            Toast.makeText(EditaddressAty.this,"请填写收货地址",Toast.LENGTH_SHORT).show();
            return;
        }

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Holds the existing id in edit mode, or the "-1" sentinel for a new address.
                    jsonObject.put("pkid", pkid);
                    jsonObject.put("consignee", consignee);
                    jsonObject.put("contact_number", contact_number);
                    jsonObject.put("addr", addr);
                    jsonObject.put("is_default",isdefault);
                    // The JSON object is serialized to a string and sent as the request body with
                    // a JSON UTF-8 media type.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    // The subscriber is created with true and a loading text, and each override
                    // calls super first so the shared CommonSubscriber handling still runs.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).SaveDeliveryAddr(body)
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<Object>(XHThis,true,"加载中") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    ViewHub.showivToast("添加成功");
                                    finish();
                                }
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException reaching onError is handled like
                                    // success, with the same toast and the screen closing; any
                                    // other error leaves the screen open with the form intact.
                                    if(e instanceof NullPointerException) {
                                        ViewHub.showivToast("添加成功");
                                        finish();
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
    /**
     * Loads the address for pkid and copies its fields into the form. The callback writes to et1,
     * et2, et3 and switchButton, which are assigned in findViews.
     */
    public void DeliveryAddrDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                        addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).DeliveryAddrDetail(pkid)
                                .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<AddressInfoBean>(EditaddressAty.this,true,"加载中") {
                                    @Override
                                    public void onNext(AddressInfoBean b) {
                                        super.onNext(b);
                                        et1.setText(b.getConsignee());
                                        // Moves the cursor to the end of the consignee text so
                                        // further typing appends to it.
                                        et1.setSelection(et1.getText().toString().length());
                                        et2.setText(b.getContactNumber());
                                        et3.setText(b.getAddr());

                                        // Sets isdefault explicitly alongside the switch so the
                                        // two agree before submit reads the field.
                                        if(b.isIsDefault()) {
                                            switchButton.setChecked(true);
                                            isdefault=true;
                                        }else {
                                            switchButton.setChecked(false);
                                            isdefault=false;
                                        }

                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (e instanceof NullPointerException) {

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
    /**
     * Deletes the address identified by pkid and is reached only from onClick when pkid is a real
     * id. On success, or on a NullPointerException, it shows a toast and closes the screen.
     */
    private void delAddress(){
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkid", pkid);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).DelDeliveryAddr(body)
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<Object>(XHThis,true,"加载中") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    ViewHub.showivToast("删除成功");
                                    finish();
                                }
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if(e instanceof NullPointerException) {
                                        ViewHub.showivToast("删除成功");
                                        finish();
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
}
