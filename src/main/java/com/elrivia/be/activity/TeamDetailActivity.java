/*
 * Shows one member's profile and activity statistics inside a studio, and lets the user unbind
 * that member from the studio. onCreate reads the studio id, the studio name and the member bean
 * from the Intent, then fires two independent authorized requests. getIsMaster learns whether the
 * current user is the studio's master, and getData loads the member's stats for a date range that
 * defaults to last month through today. The master flag and the own-entry flag decide whether the
 * unbind button shows, what its dialog says and which unbind type is sent. After a successful
 * unbind, the result goes back to the caller through backFinish.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.StudioInfoBean;
import com.elrivia.be.di.http.model.StudioPersonal;
import com.elrivia.be.dialog.CDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.DoctorData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ViewHub;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetailActivity extends BaseActivity {
    private DoctorData itemData;
    private TextView title_tv;
    private ImageView left_iv;
    private TextView tv_start_time, tv_end_time;
    /**
     * Doctor id of the member being shown, kept as a String; it is sent as doctorId both for the
     * stats query and for a non-master unbind.
     */
    private String itemId;
    /**
     * Falls back to 0 when the Intent carries no studioId extra.
     */
    private int studioId;
    private String drName;
    private StudioInfoBean.ComponentItems bean;
    private TextView right_tv;
    private TextView name_tv, role_tv, hospital_tv;
    /**
     * Stays false until getIsMaster answers, so the button and unbind type follow the non-master
     * rules until then.
     */
    private boolean isMaster;
    /**
     * True when the member shown is the signed-in user, which lets a non-master see the button
     * that leaves the studio.
     */
    private boolean isSameForId;
    private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9;
    private ImageView logo_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_team_detail);

        // These assignments run after the field initializers, so they replace the empty-string
        // defaults; the range starts as last month to today.
        endDate = DateUtil.getCurrentDate();
        startDate = DateUtil.getLastMonth();
        studioId = getIntent().getIntExtra("studioId", 0);
        studioName = getIntent().getStringExtra("studioName");
        bean = (StudioInfoBean.ComponentItems) getIntent().getSerializableExtra("bean");
        // Without a bean, itemId and drName stay null and isSameForId stays false, so the button
        // is hidden unless the user turns out to be master.
        if (bean != null) {
            itemId = bean.getDoctorId() + "";
            drName = bean.getDoctorName();
            // Compares the string form of the member's id with the current user id.
            boolean isCurrentId = itemId.equals(BWApplication.getCurrentUserId());

            isSameForId = isCurrentId;
        }


        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_start_time.setText(startDate);
        tv_end_time.setText(endDate);

        right_tv = findViewById(R.id.right_tv);
        right_tv.setText("解绑");
        // At this point isMaster is still false, so visibility depends only on isSameForId;
        // getIsMaster calls showRight again once the real role is known.
        showRight();
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msg = "";
                // A master is asked to confirm removing the named member, while anyone else is
                // asked to confirm leaving the studio.
                if (isMaster) {
                    msg += "确认要移除" + drName + "吗？";
                } else {
                    msg += "是否确认退出" + studioName+"？\n";
                }

                CDialog.getInstance(XHThis)
                        .setHasTittle(false)
                        .setMessage(msg)
                        .setPositive("确定", new CDialog.PopDialogListener() {
                            @Override
                            public void onPopDialogButtonClick(int which) {
                                unBind();
                            }
                        })
                        .setNegative("取消", new CDialog.PopDialogListener() {
                            @Override
                            public void onPopDialogButtonClick(int which) {
                            }
                        }).show();
            }
        });

        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        tv_5 = findViewById(R.id.tv_5);
        tv_6 = findViewById(R.id.tv_6);
        tv_7 = findViewById(R.id.tv_7);
        tv_8 = findViewById(R.id.tv_8);
        tv_9 = findViewById(R.id.tv_9);
        // The end picker uses request code 2 and the start picker code 1, and onActivityResult
        // switches on these codes. Each picker opens on the date currently chosen.
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
                intent.putExtra("ishide", true);
                intent.putExtra("currentDate", endDate);
                startActivityForResult(intent, 2);
            }
        });


        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
                intent.putExtra("ishide", true);
                intent.putExtra("currentDate", startDate);
                startActivityForResult(intent, 1);
            }
        });

        // findViews assigns name_tv, role_tv, hospital_tv and logo_iv, which getData's callback
        // writes to. It therefore runs before the requests are started.
        findViews();
        setViews();
        getIsMaster();
        getData();
    }

    /**
     * Sends type 1 (leave) or type 2 (master removes). A master targets unBindUserId from the last
     * stats response and falls back to itemId while that is still empty. For example, if stats
     * have not loaded and itemId is "57", the body holds doctorId "57", the studioId and type 2.
     */
    private void unBind() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                JSONObject jsonO = new JSONObject();
                try {

                    int type = 1;
                    if (isMaster) {
                        type = 2;
                        jsonO.put("doctorId", unBindUserId.isEmpty() ? itemId : unBindUserId);
                    } else {
                        jsonO.put("doctorId", itemId);
                    }
                    jsonO.put("studioId", studioId);
                    jsonO.put("type", type);


                    // The JSON object is posted as a raw UTF-8 JSON request body.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonO.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).setUnbundling(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "编辑中") {
                                @Override
                                public void onNext(Object obj) {
                                    super.onNext(obj);
                                    ViewHub.showivToast("操作成功");
                                    backFinish();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException is handled like success: the same
                                    // toast is shown and the screen closes with a result. Other
                                    // errors only get the base subscriber's handling.
                                    if (t instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        backFinish();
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
     * Calling finish right after setResult delivers RESULT_OK and the isMaster extra to the
     * activity that started this one for a result.
     */
    private void backFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMaster", isMaster);
        intent.putExtras(bundle);
        // The caller receives isMaster so it can tell whether a member
        // was removed or the user left the studio.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Asks the server whether the current user is master of studioId. On success it stores the
     * flag and re-runs showRight so the button reflects the real role.
     */
    private void getIsMaster() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getIsMaster(studioId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Boolean>(XHThis, true, "正在获取中...") {
                            @Override
                            public void onNext(Boolean data) {
                                super.onNext(data);
                                isMaster = data;
                                showRight();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (t instanceof NullPointerException) {

                                }
                            }
                        }));

                return null;
            }
        }, XHThis);
    }

    /**
     * The button is visible for a master on any member, and for a non-master only on their own
     * entry. Every other case hides it.
     */
    private void showRight() {
        if (isMaster) {
            right_tv.setVisibility(View.VISIBLE);
        } else {
            if (isSameForId) {
                right_tv.setVisibility(View.VISIBLE);
            } else {
                right_tv.setVisibility(View.GONE);
            }
        }
    }

    private String startDate = "", endDate = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of RESULT_OK, so a cancelled picker changes nothing.
        if (resultCode == -1) {
            // With no data Intent, time stays empty and is passed to the date check as-is.
            String time = "";
            if (data != null) {
                time = data.getStringExtra("time");
            }
            switch (requestCode) {
                case 1: {
                    // A new start date is checked against the current end date. If it is rejected,
                    // the old start stays and no reload happens. Case 2 does the mirror check for
                    // a new end date.
                    if (DateUtil.isErrorCompareTimer(time, endDate)) {
                        ViewHub.showLongToast(XHThis, "结束时间不得早于开始时间，请重新选择");
                        return;
                    }
                    startDate = time;
                    if (tv_start_time != null) {
                        tv_start_time.setText(time + "");
                    }
                    // Each accepted change reloads the stats for the new range.
                    getData();
                }
                break;
                case 2: {
                    if (DateUtil.isErrorCompareTimer(startDate, time)) {
                        ViewHub.showLongToast(XHThis, "结束时间不得早于开始时间，请重新选择");
                        return;
                    }
                    endDate = time;
                    if (tv_end_time != null) {
                        tv_end_time.setText(time + "");
                    }
                    getData();
                }
                break;
            }
        }
    }

    /**
     * Empty until the first stats response arrives; unBind treats empty as "use itemId".
     */
    private String unBindUserId = "";

    private void getData() {

        // The parameters are captured when getData is called, so a later date change needs a new
        // call, which onActivityResult makes.
        Map<String, Object> map = new HashMap<>();
        map.put("startTime", startDate);
        map.put("doctorId", itemId);
        map.put("endTime", endDate);
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {


                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getStudioPersonal(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<StudioPersonal>(XHThis, true, "正在获取中...") {
                            @Override
                            public void onNext(StudioPersonal data) {
                                super.onNext(data);
                                if (data != null) {

                                    // Remembers the doctor id the server returned, which a
                                    // master's unbind then targets.
                                    unBindUserId = String.valueOf(data.getDoctorId());

                                    name_tv.setText(data.getDoctorName() + "");

                                    // Shows the title and customer name on one line, separated by
                                    // two spaces.
                                    role_tv.setText(data.getTitle() + "  " + data.getCustName());
                                    hospital_tv.setText(data.getHospitalName() + "");
                                    // Loads the avatar cropped to a circle, with the default
                                    // header drawable as the placeholder.
                                    GlideUtls.glideCirclePic(XHThis, data.getHead(), logo_iv, R.drawable.ic_header_default);

                                    // Appending "" turns each value into a String.
                                    // TextView.setText with a bare int would treat it as a string
                                    // resource id.
                                    tv_1.setText(data.getMemberNum() + "");
                                    tv_2.setText(data.getServiceNum() + "");
                                    tv_3.setText(data.getRecipeNum() + "");
                                    tv_4.setText(data.getTwNum() + "");
                                    tv_5.setText(data.getPhoneNum() + "");
                                    tv_6.setText(data.getVideoNum() + "");
                                    tv_7.setText(data.getEvaluateNum() + "");
                                    tv_8.setText(data.getRewardPrice() + "");
                                    tv_9.setText(data.getRecipePrice() + "");

                                }

                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (t instanceof NullPointerException) {

                                }
                            }
                        }));

                return null;
            }
        }, XHThis);
    }

    /**
     * Sets the header title and wires the back arrow to the shared onClick listener.
     */
    private void findViews() {
        title_tv = findViewById(R.id.title_tv);
        title_tv.setText("成员详情");
        left_iv = findViewById(R.id.left_iv);
        left_iv.setOnClickListener(onClick);
        logo_iv = findViewById(R.id.logo_iv);

        name_tv = findViewById(R.id.name_tv);
        role_tv = findViewById(R.id.role_tv);
        hospital_tv = findViewById(R.id.hospital_tv);
    }

    private void setViews() {
        setExpand();
    }

    private boolean isExpand1 = true;
    private boolean isExpand2 = true;

    private void setExpand() {

    }

    private String studioName = "";

    /**
     * Only left_iv is given this listener in the code shown. Its branch finishes without
     * setResult, so the caller receives RESULT_CANCELED.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vId = view.getId();
            if (vId == R.id.ll_01) {
                isExpand1 = !isExpand1;
                setExpand();
            } else if (vId == R.id.ll_02) {
                isExpand2 = !isExpand2;
                setExpand();
            } else if (vId == R.id.left_iv) {
                finish();
            }
        }
    };
}
