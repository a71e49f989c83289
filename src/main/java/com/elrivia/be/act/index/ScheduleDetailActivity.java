package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.index.adapter.ImageViewerAdapter;
import com.elrivia.be.act.patient.ChufangDetailActivity;
import com.elrivia.be.act.patient.PatientDetailActivity;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.InvalidFocusBean;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.ui.VideoCallActivity;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.presenter.api.PatientOrderApi;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.PreOrderData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情
 */
public class ScheduleDetailActivity extends BaseActivity {

    /**
     * Request code for the prescription screens. An OK result closes the visit.
     */
    private static final int ROOMDRUG_RESULT = 2002;
    /**
     * Request code for the time picker used by the accept popup.
     */
    private static final int TIME_RESULT = 2001;

    private TextView tv_name, tv_time, tv_agesex, tv_appointtime, tv_appointtime_left, tv_appointway, tv_b1_accept, tv_b1_refuse, tv_b1_contact, tv_b2_contact,
            tv_b3_status, tv_b3_time, tv_b3_reason, tv_b4_call, tv_b4_record;
    private TextView tv_desc;
    private TextView tv_reason;
    private ImageView iv_logo, iv_sex;
    private LinearLayout rl_bottom_1, rl_bottom_2, rl_bottom_3, rl_bottom_33, rl_bottom_4;
    private TextView tv_done;
    private TextView tv_adr;//地址

    private GridView gv_files;

    private PreOrderData itemData;
    private String itemId;

    private boolean isFromSchList = false;//是否从预约列表过来的
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private boolean isStartVideo = false;// 是否正在发起视频会话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_schedule_detail);
        itemId = getIntent().getStringExtra("itemId");
        if (isStartVideo)
            BWApplication.getInstance().addStartVideoActivity(ScheduleDetailActivity.this);
        findViews();
        setViews();
        // The detail is fetched on the app's shared executor. The views stay unfilled until
        // refreshUI runs on success.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        switch (event.id) {
            case EventBusId.SHOW_INVALID_FOCUS:
                if (event.data != null && event.data instanceof InvalidFocusBean) {
                    InvalidFocusBean bean = (InvalidFocusBean) event.data;
                    if (bean.getGo_type() == 2)
                        InvalidChat.goInvalidChat(XHThis, bean.getHz_name(), bean.getMid(), bean.getType());
                }
                break;
            case EventBusId.Finish_Schedule:
                new Close2GetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                break;
        }
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("预约详情");
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(v -> setFinish());
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setText("帮助");
        mTopRightTv.setOnClickListener(onClick);
        tv_done = (TextView) findViewById(R.id.tv_done);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        rl_user = (RelativeLayout) findViewById(R.id.rl_user);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_agesex = (TextView) findViewById(R.id.tv_agesex);
        tv_time = (TextView) findViewById(R.id.tv_time);

        tv_appointtime = (TextView) findViewById(R.id.tv_appointtime);
        tv_appointway = (TextView) findViewById(R.id.tv_appointway);

        tv_b1_accept = (TextView) findViewById(R.id.tv_b1_accept);
        tv_b1_refuse = (TextView) findViewById(R.id.tv_b1_refuse);
        tv_b1_contact = (TextView) findViewById(R.id.tv_b1_contact);
        tv_b2_contact = (TextView) findViewById(R.id.tv_b2_contact);

        tv_b3_status = (TextView) findViewById(R.id.tv_b3_status);
        tv_appointtime_left = (TextView) findViewById(R.id.tv_appointtime_left);
        tv_b3_time = (TextView) findViewById(R.id.tv_b3_time);
        tv_b3_reason = (TextView) findViewById(R.id.tv_b3_reason);
        tv_b4_call = (TextView) findViewById(R.id.tv_b4_call);
        tv_b4_record = (TextView) findViewById(R.id.tv_b4_record);

        rl_bottom_1 = (LinearLayout) findViewById(R.id.rl_bottom_1);
        rl_bottom_2 = (LinearLayout) findViewById(R.id.rl_bottom_2);
        rl_bottom_3 = (LinearLayout) findViewById(R.id.rl_bottom_3);
        rl_bottom_33 = (LinearLayout) findViewById(R.id.rl_bottom_33);
        rl_bottom_4 = (LinearLayout) findViewById(R.id.rl_bottom_4);

        tv_adr = (TextView) findViewById(R.id.tv_adr);
        tv_adr.setOnClickListener(onClick);
        tv_adr.setVisibility(View.GONE);

        gv_files = (GridView) findViewById(R.id.gv_files);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
    }

    private void setViews() {
        rl_user.setOnClickListener(onClick);
        tv_b1_accept.setOnClickListener(onClick);
        tv_b1_refuse.setOnClickListener(onClick);
        findViewById(R.id.view_kefu).setOnClickListener(onClick);
        findViewById(R.id.view_kefu2).setOnClickListener(onClick);
        tv_b3_reason.setOnClickListener(onClick);
        tv_b4_call.setOnClickListener(onClick);
        tv_b4_record.setOnClickListener(onClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setFinish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setFinish() {
        finish();
    }

    RelativeLayout rl_user;

    /**
     * Results other than RESULT_OK are ignored. This means backing out of the time picker leaves
     * the popup time unchanged, and backing out of prescribing does not close the visit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Returning OK from the prescription screens started in getSignatureInfo closes the
            // visit, then reloads the detail and broadcasts a schedule refresh.
            case ROOMDRUG_RESULT:
                new Close2GetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                break;
            case TIME_RESULT:
                // tv_time_pop is only set once the accept popup has been shown, so a time result
                // that arrives without it is dropped.
                String time = data.getStringExtra("time");
                if (tv_time_pop != null) {
                    tv_time_pop.setText("" + time);
                }
                break;
            default:
                break;
        }
    }

    // 刷新界面
    private void refreshUI() {
        // Nothing is drawn until the detail has loaded.
        if (itemData == null)
            return;

        tv_reason.setText(itemData.getClosingReson());
        if (!StringUtil.isEmpty(itemData.getDiseaseDesc())) {
            tv_desc.setText("" + itemData.getDiseaseDesc());
        }
        // An image load is not started for an activity that is already finishing.
        if (!isFinishing())
            GlideUtls.glideCirclePic(this, itemData.getHead(), iv_logo, R.drawable.ic_header_default);
        tv_name.setText("" + itemData.getName());
        // Any gender other than "男" shows the female icon.
        if (itemData.getGender().equals("男")) {
            iv_sex.setImageResource(R.drawable.h_man);
        } else {
            iv_sex.setImageResource(R.drawable.h_women);
        }
        tv_agesex.setText(itemData.getAge() + "岁");

        tv_time.setText("" + itemData.getCreateTime());
        tv_appointtime.setText("" + itemData.getExpectDate());

        // Pre-type codes are 2 for phone, 3 for offline and 4 for video. Any other value leaves
        // the label unchanged.
        switch (itemData.getPreType()) {
            case 2:
                tv_appointway.setText("电话咨询");
                break;
            case 3:
                tv_appointway.setText("线下咨询");
                break;
            case 4:
                tv_appointway.setText("视频问诊");
                break;
        }

        if (itemData.getFileList() != null && itemData.getFileList().size() > 0) {
            gv_files.setVisibility(View.VISIBLE);
            ImageViewerAdapter files_adapter = new ImageViewerAdapter(this,
                    itemData.getFileList());
            gv_files.setAdapter(files_adapter);
            gv_files.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The URL array is rebuilt from the current file list on every tap, and the tapped
            // position is passed as the starting image.
            gv_files.setOnItemClickListener((parent, view, position, id) -> {
                String[] imgs = new String[itemData.getFileList().size()];
                for (int i = 0; i < itemData.getFileList().size(); i++) {
                    imgs[i] = itemData.getFileList().get(i).getFileUrl();
                }
                Intent intent = new Intent(XHThis, ImageViewActivity.class);
                intent.putExtra("imgs", imgs);
                intent.putExtra("pos", position);
                startActivity(intent);
            });
        } else {
            gv_files.setVisibility(View.GONE);
        }

        // Every bottom bar, the done text and the help button are hidden first, and the switch
        // below then shows only what the current status needs. A refresh after a status change
        // (for example, after closing from status 2) would otherwise leave the old bar visible
        // next to the new one.
        rl_bottom_1.setVisibility(View.GONE);
        rl_bottom_2.setVisibility(View.GONE);
        rl_bottom_3.setVisibility(View.GONE);
        rl_bottom_33.setVisibility(View.GONE);
        rl_bottom_4.setVisibility(View.GONE);
        tv_done.setVisibility(View.GONE);
        mTopRightTv.setVisibility(View.GONE);
        // The default label and time are the fixed consultation time (preDate). Statuses 0 and 3
        // switch them back to the patient's expected time, because no time has been agreed in
        // those states.
        tv_appointtime_left.setText("咨询时间");
        tv_appointtime.setText("" + itemData.getPreDate());
        // Statuses: 0 is awaiting review (accept or refuse), 1 is accepted, 2 is in progress, 3 is
        // closed, and 4 and 5 are finished.
        switch (itemData.getStatus()) {
            case 0:
                rl_bottom_1.setVisibility(View.VISIBLE);
                tv_appointtime_left.setText("期望预约时间");
                tv_appointtime.setText("" + itemData.getExpectDate());
                break;
            case 1:
                rl_bottom_2.setVisibility(View.VISIBLE);
                // Only offline visits show the address link once accepted.
                if (itemData.getPreType() == 3) {
                    tv_adr.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                rl_bottom_4.setVisibility(View.VISIBLE);
                if (itemData.getPreType() == 2) {
                    tv_b4_call.setVisibility(View.VISIBLE);
                    tv_b4_call.setText("呼出");
                } else if (itemData.getPreType() == 4) {// 视频问诊
                    tv_b4_call.setVisibility(View.VISIBLE);
                    // This label uses the same running-session check as the click handler. itemId
                    // is parsed as an int, so it must hold a plain decimal number.
                    if (!TextUtils.isEmpty(itemId)) {
                        if (BWApplication.isStartingVideoId == Integer
                                .parseInt(itemId)) {
                            tv_b4_call.setText("正在视频中");
                        } else {
                            tv_b4_call.setText("发起视频");
                        }
                    } else {
                        tv_b4_call.setText("发起视频");
                    }
                } else {
                    tv_b4_call.setVisibility(View.VISIBLE);
                    tv_b4_call.setText("出诊地点");
                }
                tv_b4_record.setText("结束咨询");

                tv_appointtime.setText("" + itemData.getPreDate());
                break;
            case 3:
                tv_appointtime_left.setText("期望预约时间");
                tv_appointtime.setText("" + itemData.getExpectDate());
                rl_bottom_3.setVisibility(View.VISIBLE);
                rl_bottom_33.setVisibility(View.VISIBLE);
                tv_b3_status.setText("预约已关闭");
                tv_b3_time.setText("关闭时间：" + itemData.getCloseTime());
                break;
            case 4:
            case 5:
                // Statuses 4 and 5 share the finished layout. The record button is hidden here and
                // shown again only for offline visits.
                tv_b4_record.setVisibility(View.GONE);
                rl_bottom_4.setVisibility(View.VISIBLE);
                tv_b4_call.setVisibility(View.VISIBLE);
                tv_b4_call.setText("查看诊疗记录");
                switch (itemData.getPreType()) {
                    case 2:// 电话
                        tv_b4_call.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
                        tv_b4_call.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.sh_de_adopt));
                        tv_b4_record.setVisibility(View.GONE);
                        break;
                    case 3:// 线下
                        tv_b4_call.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                        tv_b4_call.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.sh_de_look));
                        tv_b4_record.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
                        tv_b4_record.setBackground(ContextCompat.getDrawable(XHThis, R.drawable.sh_de_adopt));
                        tv_b4_record.setText("出诊地点");
                        tv_b4_record.setVisibility(View.VISIBLE);
                        break;
                    // Video visits keep the default call-button style, and the record button stays
                    // hidden.
                    case 4:
                        break;
                }
                mTopRightTv.setVisibility(View.VISIBLE);
                tv_done.setVisibility(View.VISIBLE);
                // The closing text is shown in two places on finished visits: tv_reason above and
                // tv_done here.
                tv_done.setText("" + itemData.getClosingReson());
                break;
            default:
                break;
        }

    }

    private void showContactUsPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_contactus, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the service number stored in preferences.
                String serviceTel = PreferenceUtils.getInstance().getServicePhone();
                CommonUtils.dialPhoneNum(XHThis, serviceTel);
                popupWindow.dismiss();
            }
        });
        tv_item_cancel.setOnClickListener(v -> popupWindow.dismiss());
        view.setOnClickListener(v -> popupWindow.dismiss());
        final View ll_popup = view.findViewById(R.id.ll_popup);
        // Dims the whole activity window to 70% while the popup is open. The dismiss listener
        // restores full opacity.
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));

    }

    /**
     * Kept as a field so that onActivityResult can write the time chosen in ChooseTimeActivity
     * back into the open accept popup.
     */
    TextView tv_time_pop;

    private void showAcceptPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_dlg_accept, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        tv_time_pop = view.findViewById(R.id.tv_time);
        TextView tv_type = view.findViewById(R.id.tv_type);
        RelativeLayout rl_addr = view.findViewById(R.id.rl_addr);
        EditText tv_addr = view.findViewById(R.id.tv_addr);

        TextView tv_time_left = view.findViewById(R.id.tv_time_left);
        // The expected date is turned into dash form by replacing 年 and 月 with "-" and removing 日.
        // Any exception here, such as a null date, falls back to showing the raw value.
        try {
            String replace = itemData.getExpectDate().replace("年", "-").replace("月", "-");
            String time = replace.replace("日", "");
            tv_time_pop.setText("" + time);
        } catch (Exception e) {
            tv_time_pop.setText("" + itemData.getExpectDate());
        }

        // The popup mirrors the pre-type. Only offline visits show the address field, and video
        // visits relabel the time row.
        switch (itemData.getPreType()) {
            case 2:// 电话
                tv_type.setText("电话咨询");
                rl_addr.setVisibility(View.GONE);
                break;
            case 3:// 线下
                tv_type.setText("线下咨询");
                rl_addr.setVisibility(View.VISIBLE);
                break;
            case 4:// 视频
                tv_type.setText("视频问诊");
                tv_time_left.setText("视频问诊时间：");
                rl_addr.setVisibility(View.GONE);
                break;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String address = "";
                if (itemData.getPreType() == 3/* 线下 */) {
                    address = tv_addr.getText().toString();
                    // Offline visits (type 3) need an address. For other types the address stays
                    // empty.
                    if (StringUtil.isEmpty(address)) {
                        Toast.makeText(getApplicationContext(), "出诊地点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The time in the popup, picked or converted, must not be in the past. Only after
                // this check and the address check does the popup close and the request go out.
                if (DateUtil.isExpired(tv_time_pop.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "当前预约日期已过期，不能进行审核通过", Toast.LENGTH_SHORT).show();
                    return;
                }
                popupWindow.dismiss();
                handleAppoint(true,
                        tv_time_pop.getText().toString(), address);
            }
        });
        // Picking a time opens ChooseTimeActivity. Its result goes back into tv_time_pop through
        // onActivityResult with TIME_RESULT.
        tv_time_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XHThis, ChooseTimeActivity.class);
                startActivityForResult(intent, TIME_RESULT);
            }
        });
        final View ll_popup = view.findViewById(R.id.ll_popup);
        // 0x33000000 is black at alpha 0x33, which is 51/255, about 20%, drawn behind the dialog.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void showRefusePopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_dlg_refuse, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        final TextView tv_reason_num = view.findViewById(R.id.tv_reason_num);

        final EditText tv_reason = view.findViewById(R.id.tv_reason);
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The reason must not be empty. It goes out as the refusal reason through
                // handleAppoint(false, ...).
                if (StringUtil.isEmpty(tv_reason.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                popupWindow.dismiss();
                handleAppoint(false, tv_reason.getText().toString(), "");
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        tv_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updates the "n/50" counter. This code does not limit the length of the
                // reason.
                tv_reason_num.setText(s.length() + "/50");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        final View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void showDialTipPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_common_dlg, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);
        // Generic two-button dialog; the confirm action places the call.
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_title.setText("提示");
        tv_content.setText("是否拨打给患者？");
        // Confirming sends the call request with the patient's mobile number and this order id.
        // The result is reported by DataCallGetAsyncTask.
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                new DataCallGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        final View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows text in a single-button dialog. It is used for both the closing reason and the visit
     * location.
     */
    private void showReasonTipPopWindow(String data) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_reason, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);

        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_title.setText("本次咨询出诊地点");
        tv_item_ok.setVisibility(View.GONE);

        tv_item_cancel.setText("关闭");
        tv_content.setText("" + data);
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        final View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Ending a consultation has two outcomes. Confirm goes through the signature check to
     * prescribing, and the visit is closed only when that screen returns OK. Cancel closes the
     * visit at once without a prescription. Tapping the backdrop only dismisses.
     */
    private void showFinishTipPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_console_end_tip, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);

        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                getSignatureInfo();
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                new CloseGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        final View ll_popup = view.findViewById(R.id.ll_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * goAuthorization runs onGo, and its null return value is not used here. If the signature is
     * not enabled, the user is sent to set it up. Otherwise the Chinese drug screen or the
     * recommend screen opens, depending on the stored preference, and either one reports back
     * through ROOMDRUG_RESULT.
     */
    private void getSignatureInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getSignatureInfo(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(SignBean signBean) {
                                super.onNext(signBean);
                                if (signBean != null) {
                                    if (!signBean.isIsOpen()) {
                                        showSignPopWindow(ConstData.SIGN_TIPS);
                                    } else {
                                        if (PreferenceUtils.getInstance().getChineseFirst()) {
                                            Intent intent1 = new Intent(XHThis, OpenChineseDrugAty.class);
                                            intent1.putExtra("pid", itemData.getPkid());
                                            intent1.putExtra("itemId", itemId);
                                            intent1.putExtra("isShowRight", true);
                                            intent1.putExtra("msgId", 0);
                                            startActivityForResult(intent1, ROOMDRUG_RESULT);
                                        } else {
                                            Intent intent1 = new Intent(XHThis, RoomRecommendActivity.class);
                                            intent1.putExtra("pid", itemData.getPkid());
                                            intent1.putExtra("itemId", itemId);
                                            intent1.putExtra("isShowRight", true);
                                            intent1.putExtra("msgId", 0);
                                            startActivityForResult(intent1, ROOMDRUG_RESULT);
                                        }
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


    private void showSignPopWindow(String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        TextView tv_item_ok = view.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = view.findViewById(R.id.tv_item_cancel);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_ok.setText("去设置");
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                startActivity(new Intent(XHThis, OpenSignAty.class));
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            // The measure result is not used for placement, and any failure is ignored. The popup
            // is centred on parent_ll.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {

        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Builds the review request. Approval sends the chosen time with ":00" appended, so "...
     * 10:30" becomes "... 10:30:00". Refusal sends the reason text, with the current time as
     * pre_date.
     */
    private void handleAppoint(boolean is_check, String content, String adr) {
        JSONObject jb_param = new JSONObject();
        try {
            jb_param.put("appid", itemId);
            jb_param.put("pre_type", itemData.getPreType());
            jb_param.put("is_check", is_check);
            if (is_check) {
                jb_param.put("reason", "");
                jb_param.put("pre_date", content + ":00");
            } else {
                jb_param.put("reason", content);
                jb_param.put("pre_date", DateUtil.getCurrentDateYMDHMS());
            }
            // The location is sent on both paths and is an empty string unless the visit is
            // offline.
            jb_param.put("location", "" + adr);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        new AppointPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), jb_param.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the order detail off the main thread. The literal "Request Success" marks success; any
     * other result is shown as a toast and closes the screen.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        PatientOrderApi restApi = new PatientOrderApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.preOrderDetailGet(itemId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is compared with equals, so the API must return a non-null string.
            if (result.equals("Request Success")) {
                itemData = restApi.getPreOrderData();
                refreshUI();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private class DataCallGetAsyncTask extends AsyncTask<String, String, String> {
        PatientOrderApi restApi = new PatientOrderApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.exhalePost(itemData.getMobile(), itemId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                Toast.makeText(BWApplication.getInstance(), "呼叫成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the accept or refuse decision. A String result is an error message; anything else is a
     * PinHuoResponse. Retcode 0 closes the screen, and CODE_NOT_FOCUS_INT goes to InvalidChat with
     * type 3.
     */
    private class AppointPostAsyncTask extends AsyncTask<String, Object, Object> {
        PatientOrderApi restApi = new PatientOrderApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            return restApi.checkVisitPost(params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A String here is an error message from the API.
            if (result instanceof String) {
                ViewHub.showShortToast(XHThis, result.toString());
            } else {
                PinHuoResponse pinHuoResponse = (PinHuoResponse) result;
                if (pinHuoResponse.getRetcode() == 0) {
                    ViewHub.showivToast("审核成功");
                    finish();
                } else if (pinHuoResponse.getRetcode() == ConstData.CODE_NOT_FOCUS_INT) {
                    String mid = "" + itemData.getPkid();
                    String name = itemData.getName();
                    InvalidChat.goInvalidChat(XHThis, name, mid, 3);
                } else
                    ViewHub.showShortToast(XHThis, pinHuoResponse.getRetmsg());

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Closes the visit from the end-consultation prompt. On retcode 0 the detail is reloaded and
     * BROADCAST_REFRESH_SCHEDULE is sent so that schedule lists update.
     */
    private class CloseGetAsyncTask extends AsyncTask<String, Object, Object> {
        PatientOrderApi restApi = new PatientOrderApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            return restApi.closeVisitGet(itemId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // As in AppointPostAsyncTask, a String is an error and anything else is a
            // PinHuoResponse.
            if (result instanceof String) {
                ViewHub.showShortToast(XHThis, result.toString());
            } else {
                PinHuoResponse pinHuoResponse = (PinHuoResponse) result;
                if (pinHuoResponse.getRetcode() == 0) {
                    new Data2GetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                    sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_SCHEDULE));
                } else if (pinHuoResponse.getRetcode() == ConstData.CODE_NOT_FOCUS_INT) {
                    String mid = "" + itemData.getPkid();
                    String name = itemData.getName();
                    InvalidChat.goInvalidChat(XHThis, name, mid, -1);
                } else
                    ViewHub.showShortToast(XHThis, pinHuoResponse.getRetmsg());

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Same close call as CloseGetAsyncTask, but it also shows a success toast. It is used after
     * prescribing and for bus event 17.
     */
    private class Close2GetAsyncTask extends AsyncTask<String, Object, Object> {
        PatientOrderApi restApi = new PatientOrderApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            return restApi.closeVisitGet(itemId);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof String) {
                ViewHub.showShortToast(XHThis, result.toString());
            } else {
                PinHuoResponse pinHuoResponse = (PinHuoResponse) result;
                if (pinHuoResponse.getRetcode() == 0) {
                    new Data2GetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                    ViewHub.showivToast("操作成功");
                    sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_SCHEDULE));

                } else if (pinHuoResponse.getRetcode() == ConstData.CODE_NOT_FOCUS_INT) {
                    String mid = "" + itemData.getPkid();
                    String name = itemData.getName();
                    InvalidChat.goInvalidChat(XHThis, name, mid, -1);
                } else
                    ViewHub.showShortToast(XHThis, pinHuoResponse.getRetmsg());

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reloads the detail after a close and redraws the page. On failure it shows the message and
     * finishes, like the first load.
     */
    private class Data2GetAsyncTask extends AsyncTask<String, String, String> {
        PatientOrderApi restApi = new PatientOrderApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.preOrderDetailGet(itemId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                itemData = restApi.getPreOrderData();
                refreshUI();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Starts an outgoing video call for this order. If the patient has no chat user id, the code
     * goes to InvalidChat with type 4. itemId must parse as a positive int, because the video
     * screen gets it as orderId.
     */
    private void goVideo() {
        if (StringUtil.isEmpty(itemData.getHz_hx_userid())) {
            InvalidChat.goInvalidChat(XHThis, itemData.getName(), itemData.getPkid() + "", 4);
            return;
        }
        if (TextUtils.isEmpty(itemId)) {
            ViewHub.showLongToast(XHThis, "订单id为空");
            return;
        }
        // Integer.parseInt throws on text that is not a plain decimal int, so itemId has to be
        // numeric here.
        int orderId = Integer.parseInt(itemId);
        if (orderId <= 0) {
            ViewHub.showLongToast(XHThis, "订单id为0");
            return;
        }
        startActivity(new Intent(XHThis, VideoCallActivity.class)
                .putExtra("username", itemData.getHz_hx_userid())
                .putExtra("isComingCall", false)
                .putExtra("video_duration", itemData.getVideo_duration())
                .putExtra("orderId", orderId)
                .putExtra("mid", "" + itemData.getPkid())
                .putExtra("hz_head", itemData.getHead())
                .putExtra("hz_name", itemData.getName())
                .putExtra("type", 2));
    }

    /**
     * Shared by every button on the page. Once the patient has been deleted, no button does
     * anything except show a toast; the back arrow has its own listener and still works.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // itemData is set by DataGetAsyncTask, so this listener relies on the detail having
            // loaded before any tap.
            if (itemData.isPatient_is_deleted())
                Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
            else switch (view.getId()) {
                case R.id.right_tv:
                    Intent intent = new Intent(XHThis, ScheduleHelpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_user:
                    intent = new Intent(XHThis, PatientDetailActivity.class);
                    intent.putExtra("userId", itemData.getPkid());
                    startActivity(intent);
                    break;
                case R.id.tv_b1_accept:
                    if (itemData.isPatient_is_deleted())
                        Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                    else
                        showAcceptPopWindow();
                    break;
                case R.id.tv_b1_refuse:
                    if (itemData.isPatient_is_deleted())
                        Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                    else
                        showRefusePopWindow();
                    break;
                case R.id.view_kefu:
                case R.id.view_kefu2:
                    showContactUsPopWindow();
                    break;
                case R.id.tv_b3_reason:
                    showReasonTipPopWindow("" + itemData.getClosingReson());
                    break;
                case R.id.tv_b4_call:
                    // Statuses 4 and 5 reuse this button as "查看诊疗记录". A medical id that is
                    // non-empty and not "0" opens the record: "z" (any case) opens the Chinese
                    // order view and anything else opens the prescription view. Without one, the
                    // patient page opens.
                    if (itemData.getStatus() == 4 || itemData.getStatus() == 5) {
                        Intent intent1;
                        if (!StringUtil.isEmpty(itemData.getMedicalId()) && !itemData.getMedicalId().equals("0")) {
                            // The zx value "z" is matched ignoring case.
                            if (!StringUtil.isEmpty(itemData.getZx()) && itemData.getZx().equalsIgnoreCase("z")) {
                                intent1 = new Intent(XHThis, ChineseNoOrderDetailAty.class);
                                intent1.putExtra("medical_id", String.valueOf(itemData.getMedicalId()));
                                intent1.putExtra("isFromIm", true);
                            } else {
                                intent1 = new Intent(XHThis, ChufangDetailActivity.class);
                                intent1.putExtra("itemId", itemData.getMedicalId());
                            }
                        } else {
                            intent1 = new Intent(XHThis, PatientDetailActivity.class);
                            intent1.putExtra("userId", itemData.getPkid());
                        }
                        startActivity(intent1);
                    } else {
                        // Before a visit is finished, the button acts by type: 2 offers to dial
                        // the patient, 4 starts video, and anything else shows the visit location.
                        if (itemData.isPatient_is_deleted()) {
                            Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (itemData.getPreType() == 2) {
                            if (StringUtil.isEmpty(itemData.getMobile())) {
                                Toast.makeText(BWApplication.getInstance(), "患者电话为空", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            showDialTipPopWindow();

                        } else if (itemData.getPreType() == 4) {// 视频
                            if (TextUtils.isEmpty(itemId)) {
                                ViewHub.showLongToast(XHThis, "id为空");
                                return;
                            }
                            // isStartingVideoId holds the order id of the running video session,
                            // and -1 means none. Pressing the button for the order already in a
                            // call only shows a toast.
                            if (BWApplication.isStartingVideoId == Integer
                                    .parseInt(itemId)) {
                                ViewHub.showLongToast(XHThis, "正在视频会话中");
                                return;
                            } else if (BWApplication.isStartingVideoId != -1) {
                                EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Set_Finish_Video));
                                tv_b4_call.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        goVideo();
                                    }
                                }, 1000);
                            } else {
                                goVideo();
                            }
                        } else {
                            showReasonTipPopWindow("" + itemData.getLocation());
                        }
                    }
                    break;
                case R.id.tv_adr:
                    showReasonTipPopWindow("" + itemData.getLocation());
                    break;
                // For status 2 this button ends the consultation. For 4 and 5 it is only visible
                // on offline visits, where it shows the location.
                case R.id.tv_b4_record:
                    switch (itemData.getStatus()) {
                        case 2:

                            showFinishTipPopWindow();
                            break;
                        case 4:
                        case 5:
                            showReasonTipPopWindow("" + itemData.getLocation());
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
