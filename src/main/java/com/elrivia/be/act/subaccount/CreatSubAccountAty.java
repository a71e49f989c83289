/*
 * Screen that either creates an assistant account or edits one, chosen by the intent's assistId.
 * "0" or absent means create; any other id with a MySubBean "obj" extra means edit, with name,
 * phone and password prefilled and an enable/disable switch shown. The assistant's permission
 * groups load into both mySubBeanList, which the list shows, and the shared
 * BWApplication.allAssInfo, from which the save request takes the checked group ids. Saving runs
 * sure → phoneIsRegister → createSubCount, and creation goes ahead only if the server reports the
 * phone as free. The switch goes through a confirm popup to assistDisabled. Each request runs
 * inside BaseHttpUtils.goAuthorization and is registered through addSubscribe.
 */
package com.elrivia.be.act.subaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.adapter.SubAccountInfoAdapter;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.act.subaccount.model.MySubBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatSubAccountAty extends BaseActivity implements View.OnClickListener {

    private EditText input1, input2, input3;
    private ListViewForScrollView listview;
    private SubAccountInfoAdapter adapter;
    /**
     * Rows shown by the adapter, kept index-aligned with BWApplication.allAssInfo so a row toggle
     * updates the matching shared entry.
     */
    List<AssInfoBean> mySubBeanList = new ArrayList<>();
    /**
     * Assistant being edited, taken from the "obj" extra; null in create mode.
     */
    MySubBean mySubBean = null;
    /**
     * Id sent with every request; "0" marks a new assistant.
     */
    private String assistId;
    private LinearLayout ll_ban;
    private ImageView iv_sw;
    /**
     * True while the switch shows disabled (sw_right). It starts from status 0, changes only after
     * the confirm dialog, and is rolled back when the disable request fails.
     */
    private boolean isBan;
    /**
     * Static handle to the live screen; onDestroy clears it only while it still points at this
     * instance.
     */
    public static CreatSubAccountAty mInstance;
    private TextView sure;
    private boolean isShowPwd = false;
    private ImageView iv_pwd_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_createsubaccount);
        mInstance = this;
        // Both lists are cleared first because allAssInfo is application-wide and can still hold
        // groups from an earlier screen.
        mySubBeanList.clear();
        BWApplication.allAssInfo.clear();
        assistId = getIntent().getStringExtra("assistId");
        mySubBean = (MySubBean) getIntent().getSerializableExtra("obj");
        // A missing id becomes "0", so later equals calls cannot hit null and the screen runs in
        // create mode.
        if (StringUtil.isEmpty(assistId)) {
            assistId = String.valueOf(0);
        }

        findViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> {
            finish();
        });

        // Any id other than "0" titles the screen "user management"; "0" titles it "create user".
        if (StringUtil.isEmpty(assistId) || !assistId.equals("0")) {
            ((TextView) findViewById(R.id.title_tv)).setText("用户管理");
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText("创建用户");
        }

        iv_pwd_show = findViewById(R.id.iv_pwd_show);
        input1 = findViewById(R.id.input1);
        input2 = findViewById(R.id.input2);
        input3 = findViewById(R.id.input3);
        ll_ban = findViewById(R.id.ll_ban);
        iv_sw = findViewById(R.id.iv_sw);


        sure = findViewById(R.id.sure);
        sure.setOnClickListener(this);
        iv_pwd_show.setOnClickListener(this);

        // Edit controls appear only with a real id and a passed bean; otherwise the switch row is
        // hidden and the switch gets no click listener.
        if (assistId.equals("0") || mySubBean == null) {
            ll_ban.setVisibility(View.GONE);
        } else {
            ll_ban.setVisibility(View.VISIBLE);
            input1.setText(mySubBean.getAssistName());
            input2.setText(mySubBean.getMobileNo());
            input3.setText(mySubBean.getPassword());
            input1.setSelection(input1.getText().toString().length());
            // Server status 0 is shown as disabled; any other status is shown as enabled.
            if (mySubBean.getStatus() == 0) {
                isBan = true;
            } else {
                isBan = false;
            }
            if (isBan) {
                iv_sw.setImageResource(R.drawable.sw_right);
            } else {
                iv_sw.setImageResource(R.drawable.sw_left);
            }
            iv_sw.setOnClickListener(this);
        }

        listview = (ListViewForScrollView) findViewById(R.id.listview);
        adapter = new SubAccountInfoAdapter(XHThis, mySubBeanList);
        adapter.setChangeSwListener(new SubAccountInfoAdapter.ChangeSwListener() {
            @Override
            public void changeSw(int pos) {
                // Flips the row, then copies the new value into allAssInfo at the same index,
                // because createSubCount reads only allAssInfo.
                mySubBeanList.get(pos).setOpen(!mySubBeanList.get(pos).isOpen());
                BWApplication.allAssInfo.get(pos).setOpen(mySubBeanList.get(pos).isOpen());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void goInfo(int pos) {
                // Only the row index is passed; the next screen must find the group by that
                // position.
                startActivity(new Intent(XHThis, SetChildSubAty.class).putExtra("pos", pos));
            }
        });
        listview.setAdapter(adapter);
        // Groups load for the current assistId, and id "0" is sent as is for a new account.
        getAssistInfo();
    }

    private void getAssistInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("assistId", String.valueOf(assistId));
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getAssistInfo(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<AssInfoBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<AssInfoBean> response) {
                                super.onNext(response);
                                // Both lists are replaced rather than appended, so reloading never
                                // duplicates rows; a null or empty response leaves them empty.
                                mySubBeanList.clear();
                                BWApplication.allAssInfo.clear();
                                if (!ListUtils.isEmpty(response)) {
                                    mySubBeanList.addAll(response);
                                    BWApplication.allAssInfo.addAll(response);
                                }

                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }


    /**
     * Asks the server whether the phone is already registered, sending assistId as userId. A true
     * result shows the server's message and clears the phone field; false moves on to
     * createSubCount. There is no handleResult step here, so the raw PinHuoResponse arrives, and a
     * null response or null data does nothing.
     */
    private void phoneIsRegister(String phone) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("mobileno", phone);
                map.put("userId", assistId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .phoneIsRegister(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .subscribeWith(new CommonSubscriber<PinHuoResponse>(XHThis, false, "") {
                            @Override
                            public void onNext(PinHuoResponse response) {
                                super.onNext(response);
                                if (response != null && response.getData() != null) {
                                    // data is read as a Boolean, where true means the number is
                                    // already in use.
                                    if ((boolean) response.getData()) {
                                        showTipsPopWindow(response.getRetmsg());
                                    } else {
                                        createSubCount();
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps the handle if a newer instance has already replaced this one.
        if (mInstance == this) mInstance = null;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sure://创建
                // Taps that isFastClick reports as too quick are dropped, so one tap starts only
                // one check-and-create chain.
                if (FunctionHelper.isFastClick()) {
                    return;
                }

                // Empty-field checks run later in createSubCount, so even an empty phone is sent
                // to the registration check first.
                phoneIsRegister(input2.getText().toString());
                break;
            case R.id.iv_sw:
                // The popup asks for the opposite of the current state: 1 asks to disable and 2
                // asks to enable. Nothing changes until the user confirms.
                if (isBan) {
                    showDisableUserPopWindow(2);
                } else {
                    showDisableUserPopWindow(1);
                }

                break;
            case R.id.iv_pwd_show:
                isShowPwd = !isShowPwd;
                refreshPwdUI();
                break;
        }
    }

    /**
     * description: 刷新界面
     */
    private void refreshPwdUI() {
        if (isShowPwd) {
            iv_pwd_show.setImageResource(R.drawable.ic_eye_show);
            input3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            iv_pwd_show.setImageResource(R.drawable.ic_eye_hide);
            input3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type moves the cursor, so it is put back at the end; the trimmed
        // length never exceeds the text length, so the index stays valid.
        input3.setSelection(input3.getText().toString().trim().length());
    }

    /**
     * 有误弹框
     */
    private void showTipsPopWindow(String retMsg) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_tip, null);
        // Focusable full-screen popup. The window is dimmed before it shows, and its dismiss
        // listener restores full opacity.
        final PopupWindow prescriptionPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView retext = popView.findViewById(R.id.tv_item_ok);
        TextView tv_content = popView.findViewById(R.id.tv_content);
        tv_content.setText(retMsg);
        retext.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        retext.setText("确定");
        retext.setOnClickListener(v -> {
            prescriptionPop.dismiss();
            // The taken number is cleared so the user must enter another one.
            input2.setText("");
            input2.setSelection(input2.getText().toString().length());

        });

        prescriptionPop.setOutsideTouchable(true);
        try {
            // The popup view is measured with unspecified sizes before it is shown, and any
            // failure is only logged.
            popView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        prescriptionPop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        prescriptionPop.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private void showDisableUserPopWindow(int type) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_tipwithcancle, null);
        final PopupWindow prescriptionPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView retext = popView.findViewById(R.id.tv_item_ok);
        TextView cancelTv = popView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = popView.findViewById(R.id.tv_content);
        // Type 1 asks about disabling; any other value asks about enabling.
        if (type == 1){
            tv_content.setText("确定要禁用该用户吗？");
        }else{
            tv_content.setText("确定要启用该用户吗？");
        }
        retext.setText("确定");
        retext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prescriptionPop.dismiss();
                // isBan and the switch image change as soon as the user confirms, before the
                // request runs; assistDisabled reverts them on failure.
                if (type == 1){
                    isBan = true;
                }else{
                    isBan = false;
                }
                if (isBan){
                    iv_sw.setImageResource(R.drawable.sw_right);
                }else{
                    iv_sw.setImageResource(R.drawable.sw_left);
                }
                assistDisabled();
            }
        });

        cancelTv.setOnClickListener(v -> {
            prescriptionPop.dismiss();
        });

        prescriptionPop.setOutsideTouchable(true);
        try {
            popView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        prescriptionPop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        prescriptionPop.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha：屏幕透明度0.0-1.0 1表示完全不透明
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //0.0-1.0
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Saves in both create and edit mode, told apart only by assistId. Name, phone and password
     * are checked in that order, and the first empty one shows a toast and stops. It then posts
     * the assistant with the owner id and all checked group ids.
     */
    private void createSubCount() {
        String name = input1.getText().toString();
        String phone = input2.getText().toString();
        String pwd = input3.getText().toString();
        if (StringUtil.isEmpty(name)) {
            ViewHub.showToast(XHThis, "请填写助理名称");
            return;
        }
        if (StringUtil.isEmpty(phone)) {
            ViewHub.showToast(XHThis, "请填写助理手机号码");
            return;
        }
        if (StringUtil.isEmpty(pwd)) {
            ViewHub.showToast(XHThis, "请设置密码");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("assistId", assistId);
                    jsonObject.put("assistName", name);
                    jsonObject.put("mobileNo", phone);
                    jsonObject.put("password", pwd);
                    jsonObject.put("ownerId", PreferenceUtils.getInstance().getUserObjId());
                    JSONArray groupIds = new JSONArray();
                    // Walks three nesting levels of allAssInfo, and each checked node adds its own
                    // id whatever its parent's state. For example, an open parent with one of two
                    // open children adds two ids.
                    for (AssInfoBean bean : BWApplication.allAssInfo) {
                        if (bean.isOpen()) {
                            groupIds.put(bean.getGroupId());
                        }
                        for (AssInfoBean.ChildGroupBean childGroupBean : bean.getChildGroup()) {
                            if (childGroupBean.isOpen()) {
                                groupIds.put(childGroupBean.getGroupId());
                            }
                            for (AssInfoBean.ChildGroupBean.ChildGroup childGroup : childGroupBean.getChildGroup()) {
                                if (childGroup.isOpen()) {
                                    groupIds.put(childGroup.getGroupId());
                                }
                            }
                        }
                    }
                    jsonObject.put("groupIds", groupIds);
                    // The body is sent as JSON text with an explicit UTF-8 content type.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).addOrChangeAssistant(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);
                                    ViewHub.showivToast("操作成功");
                                    // RESULT_OK is reported to the starting activity before the
                                    // screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException is handled like success and closes
                                    // the screen; any other error leaves it open after the base
                                    // handler runs.
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        setResult(RESULT_OK);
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
     * Sends the current isBan as the disabled flag for assistId, so isBan must already hold the
     * confirmed new state.
     */
    private void assistDisabled() {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("assistId", assistId);
                    jsonObject.put("disabled", isBan);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).assistDisabled(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);
                                    ViewHub.showivToast("操作成功");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        // As in createSubCount, a NullPointerException counts as
                                        // success, so the switch keeps its new state.
                                        ViewHub.showivToast("操作成功");
                                    } else {
                                        // On any other failure, isBan and the switch image return
                                        // to their state before the confirmed change.
                                        isBan = !isBan;
                                        iv_sw.setImageResource(isBan ? R.drawable.sw_right : R.drawable.sw_left);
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
