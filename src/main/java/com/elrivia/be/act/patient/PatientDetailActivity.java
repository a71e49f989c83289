/*
 * Shows one patient's detail screen for a doctor: a header card with profile and medical-history
 * text, a paged, month-grouped list of treatment records, and bottom actions for chat, adding
 * records, uploading handwritten prescriptions and starting a prescription. onCreate reads the
 * patient id, registers a refresh broadcast, binds views, and then starts the first records load.
 * onResume re-fetches the profile and the unread-check flag, so the header reflects changes made
 * on other screens. The fields page, isReresh and data are shared by the refresh, load-more and
 * response handlers and decide whether a response replaces or extends the list. The prescription
 * button chains three server checks before opening a prescribing screen.
 */
package com.elrivia.be.act.patient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.genetest.RecommendListAty;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.question.UserCompleteQuestionListAty;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.UpLoadHandRecipeAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.activity.ServiceTimeActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.base.CurrentMsgCall;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.MedicalRecordsAdapter;
import com.elrivia.be.di.http.model.MedicalRecordsBean;
import com.elrivia.be.di.http.model.PatientDetailBean;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.dialog.RDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ExpandTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientDetailActivity extends BaseActivity {
    private PatientDetailActivity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView dataLv;
    private View layout_empty;
    private ImageView iv_up;
    /**
     * Placeholder labels in the header, one per history field; refreshUI shows each one only when
     * the matching expand_text_0N has nothing to display.
     */
    TextView no1, no2, no3, no4;
    private ExpandTextView expand_text_02, expand_text_01, expand_text_03, expand_text_04;
    private TextView tv_mobile;
    private TextView tv_empty_tip;
    private RelativeLayout tab1;
    private RelativeLayout tab2;
    private RelativeLayout tab3;
    private View head;
    private TextView tv_sexage;
    private TextView tv_name;
    private ImageView iv_sex;
    private ImageView iv_header;
    private TextView tv_bottom_mid;
    private TextView tv_bottom_right;
    /**
     * Patient profile from the last detail response; it stays null until getPatientDetail
     * succeeds, so every click path that reads it checks for null first and then falls back to
     * sending fewer extras.
     */
    private PatientDetailBean itemData = null;
    private RelativeLayout ll_user;
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    TextView view_send_message;
    /**
     * Patient id taken from the launching intent; it is sent to every request and passed to child
     * screens. The tab3 and push paths also parse it as an integer.
     */
    private String userId;
    /**
     * Current page number (1-based) and page size for the records request; size is also the
     * threshold that decides whether more pages exist.
     */
    private int page = 1, size = 15;
    /**
     * isReresh starts true, so the first load behaves as a refresh and clears the list;
     * isChatToChat makes the message button finish this screen instead of opening a new chat.
     */
    private boolean isReresh = true, isChatToChat;
    /**
     * Backing list handed to the adapter; refresh clears it and load-more appends to it, so it
     * accumulates all loaded pages.
     */
    List<MultiItemEntity> data = new ArrayList<>();
    private MedicalRecordsAdapter adapter;
    private ImageView iv_check_dot;
    /**
     * Request code for the handwritten-prescription upload; onActivityResult matches it to reload
     * the records.
     */
    private static final int REQUEST_HAND_RECIPE = 1;

    /**
     * Single click handler shared by the title bar, the header tabs and the bottom buttons,
     * dispatching on view id; each branch only launches a screen or starts a request and does not
     * change list state.
     */
    private View.OnClickListener onClick = v -> {
        int id = v.getId();
        if (id == R.id.left_iv) {
            finish();
        } else if (id == R.id.right_tv) {
            Intent intent = new Intent(XHThis, PatientSetttingActivity.class);
            intent.putExtra("userId", userId);
            if (null != itemData)
                intent.putExtra("userName", itemData.getName());
            startActivity(intent);
        } else if (id == R.id.view_send_message) {
            // Permission is checked in two layers: the sub-account feature switch first, then the
            // account auth state, and the chat opens only after both pass.
            if (SubUtils.isOpenFunction("咨询")) {
                AuthStatusUtls.checkAuthState(XHThis, ConstData.Au_Tip_Message, new AuthStatusUtls.GoNext() {
                    @Override
                    public void go() {
                        goToChatActicity();
                    }
                });
            } else {
                ViewHub.showToast(XHThis, "请联系您的主管医生开通该权限");
            }
        } else if (id == R.id.tv_bottom_mid) {
            Intent intent = new Intent(XHThis, PatientRecordAddActivity.class);
            intent.putExtra("mid", userId);
            startActivity(intent);
        } else if (id == R.id.tv_bottom_left) {
            Intent intent = new Intent(XHThis, UpLoadHandRecipeAty.class);
            intent.putExtra("mid", userId);
            if (null != itemData) {
                intent.putExtra("hz_name", itemData.getName());
                intent.putExtra("hz_age", itemData.getAge() + "");
                intent.putExtra("hz_gender", itemData.getGender());
            }
            // Started for a result only so that onActivityResult can reload the records once the
            // upload screen closes.
            startActivityForResult(intent, REQUEST_HAND_RECIPE);
        } else if (id == R.id.tv_bottom_right) {
            // Ignores a second tap within 500 ms, so one press cannot start two overlapping
            // signature-check chains.
            if (FunctionHelper.isFastClick(500))
                return;
            getSignatureInfo();

        } else if (id == R.id.tab1) {
            String labelName = "";
            if (null != itemData)
                labelName = itemData.getLabelName();
            Intent intent = new Intent(XHThis, PatientGroupActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("labelName", labelName);
            startActivity(intent);
        } else if (id == R.id.tab2) {
            // The unread dot is hidden at once on tap; getChkUnread in onResume shows it again if
            // the server still reports unread items.
            iv_check_dot.setVisibility(View.GONE);
            Intent intent = new Intent(XHThis, RecommendListAty.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (id == R.id.ll_user) {
            Intent intent = new Intent(XHThis, PatientInfoActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (id == R.id.tab3) {
            if (SubUtils.isOpenFunction("调查问卷")) {
                // Integer.valueOf requires userId to be a decimal integer string, because this
                // screen receives memberId as an Integer extra.
                startActivity(new Intent(XHThis, UserCompleteQuestionListAty.class).putExtra("memberId", Integer.valueOf(userId)));
            } else {
                ViewHub.showToast(XHThis, "请联系您的主管医生开通该权限");
            }
        }
    };

    /**
     * Order matters: the receiver is registered before views exist, findViews must run before
     * setViews because setViews wires listeners onto the views it found, and setViews ends by
     * issuing the first records request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_patient_detail);
        activity = this;
        userId = getIntent().getStringExtra("userId");
        isChatToChat = getIntent().getBooleanExtra("isChatToChat", false);
        registerBoradcast();
        findViews();
        setViews();
    }

    private View getHead() {
        return head;
    }

    /**
     * The header layout is inflated with no parent because it is attached later as the adapter's
     * header view; every header widget is looked up through getHead() rather than the activity.
     */
    private void findViews() {
        head = LayoutInflater.from(XHThis).inflate(R.layout.patient_head, null);
        refreshLayout = (SmartRefreshLayout) getMyThis().findViewById(R.id.refreshLayout);
        dataLv = (RecyclerView) getMyThis().findViewById(R.id.data_xlv);
        // The empty-state view is given MATCH_PARENT params here since it is also added as an
        // adapter header with no parent to supply them.
        layout_empty = LayoutInflater.from(XHThis).inflate(R.layout.layout_empty, null);
        layout_empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_empty_tip = layout_empty.findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您暂时还没有诊疗记录哦～");
        iv_up = (ImageView) getMyThis().findViewById(R.id.iv_up);
        iv_up.setOnClickListener(view -> {
            if (dataLv != null)
                dataLv.scrollToPosition(0);
            iv_up.setVisibility(View.GONE);
        });
        ((TextView) getMyThis().findViewById(R.id.title_tv)).setText("患者详情");
        mTopLeftIv = (ImageView) getMyThis().findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mTopRightTv = (TextView) getMyThis().findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        // The title-bar text and colour set here are the defaults; initSubView, called at the end
        // of findViews, overrides colour and enabled state from the feature switch.
        mTopRightTv.setText("付费设置");
        mTopRightTv.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        mTopRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTopRightTv.setOnClickListener(onClick);
        view_send_message = getMyThis().findViewById(R.id.view_send_message);
        view_send_message.setOnClickListener(onClick);
        // Only the button's look depends on the auth status; the tap still goes through the
        // permission checks in the click handler.
        if (BWApplication.isNoPass_Auth_Status()) {
            view_send_message.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black1f));
            view_send_message.setBackgroundResource(R.drawable.bg_btn_less_gray);
        } else {
            view_send_message.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
            view_send_message.setBackgroundResource(R.drawable.bg_btn_lessmain);
        }
        tv_bottom_mid = (TextView) getMyThis().findViewById(R.id.tv_bottom_mid);
        tv_bottom_right = (TextView) getMyThis().findViewById(R.id.tv_bottom_right);
        iv_sex = (ImageView) getHead().findViewById(R.id.iv_sex);
        iv_header = (ImageView) getHead().findViewById(R.id.iv_header);
        tv_name = (TextView) getHead().findViewById(R.id.tv_name);
        tv_sexage = (TextView) getHead().findViewById(R.id.tv_sexage);
        tv_mobile = (TextView) getHead().findViewById(R.id.tv_mobile);
        iv_check_dot = (ImageView) getHead().findViewById(R.id.iv_check_dot);
        ll_user = (RelativeLayout) getHead().findViewById(R.id.ll_user);
        tab1 = (RelativeLayout) getHead().findViewById(R.id.tab1);
        tab2 = (RelativeLayout) getHead().findViewById(R.id.tab2);
        tab3 = (RelativeLayout) getHead().findViewById(R.id.tab3);
        no1 = (TextView) getHead().findViewById(R.id.no1);
        no2 = (TextView) getHead().findViewById(R.id.no2);
        no3 = (TextView) getHead().findViewById(R.id.no3);
        no4 = (TextView) getHead().findViewById(R.id.no4);
        iv_header.setFocusable(true);
        iv_header.setFocusableInTouchMode(true);
        // Gives the avatar focus when the header is built, so the initial focus lands on the
        // avatar rather than on another header view.
        iv_header.requestFocus();
        expand_text_01 = getHead().findViewById(R.id.expand_text_01);
        expand_text_02 = getHead().findViewById(R.id.expand_text_02);
        expand_text_03 = getHead().findViewById(R.id.expand_text_03);
        expand_text_04 = getHead().findViewById(R.id.expand_text_04);
        // The four history texts start blank and stay blank until refreshUI fills them from the
        // detail response.
        expand_text_02.setText("");
        expand_text_01.setText("");
        expand_text_03.setText("");
        expand_text_04.setText("");
        initSubView();
    }

    /**
     * Greys out and disables the fee-setting button when the sub-account lacks that feature; a
     * disabled view receives no clicks, so the right_tv branch of onClick is unreachable in that
     * state.
     */
    private void initSubView() {
        int main = ContextCompat.getColor(XHThis, R.color.color_main);
        int gray = ContextCompat.getColor(XHThis, R.color.wheel_timebtn_pre);
        if (SubUtils.isOpenFunction("付费设置")) {
            mTopRightTv.setTextColor(main);
            mTopRightTv.setEnabled(true);
        } else {
            mTopRightTv.setTextColor(gray);
            mTopRightTv.setEnabled(false);
        }


    }

    private void setViews() {
        findViewById(R.id.tv_bottom_left).setOnClickListener(onClick);
        tv_bottom_mid.setOnClickListener(onClick);
        tv_bottom_right.setOnClickListener(onClick);
        tab1.setOnClickListener(onClick);
        tab2.setOnClickListener(onClick);
        tab3.setOnClickListener(onClick);
        ll_user.setOnClickListener(onClick);
        //刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);//允许加载更多
        // Pull-down restarts from page 1 and replaces the list; pull-up requests the next page and
        // appends it.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            onMyRefresh();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onMyLoadMore();
        });
        adapter = new MedicalRecordsAdapter(XHThis);
        // The header must be added before setAdapter so it occupies adapter position 0, ahead of
        // all record rows.
        adapter.addHeaderView(getHead());
        dataLv.setAdapter(adapter);
        dataLv.setLayoutManager(new LinearLayoutManager(XHThis));
        dataLv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //获取第一个可见的itemPosition
                int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstItemPosition > 5) {
                    iv_up.setVisibility(View.VISIBLE);
                } else {
                    iv_up.setVisibility(View.GONE);
                }
            }
        });
        // Item taps open details only for records owned by the current doctor; other doctors'
        // records just raise a toast. Any exception thrown while building the intent is caught and
        // printed, so a bad item never crashes the list.
        adapter.setLister(bean -> {
            if (null != bean) {
                try {
                    if (bean.isCurrentDoctor()) {
                        switch (bean.getType()) {
                            //电子病历
                            case 0:
                                Intent intent = new Intent(XHThis, RecordCaseDetailActivity.class);
                                intent.putExtra("itemId", bean.getId() + "");
                                startActivity(intent);
                                break;
                            //处方
                            case 1:
                                // A prescription whose zx field equals "z" (case-insensitive)
                                // opens the Chinese-medicine order detail keyed by medical_id; any
                                // other value, including empty, opens the general prescription
                                // detail with its file URL.
                                if(!StringUtil.isEmpty(bean.getZx()) && bean.getZx().equalsIgnoreCase("z")){
                                    Intent intent2 = new Intent(XHThis, ChineseNoOrderDetailAty.class);
                                    intent2.putExtra("medical_id", String.valueOf(bean.getId()));
                                    intent2.putExtra("isFromIm", true);
                                    startActivity(intent2);
                                }else{
                                    Intent intent1 = new Intent(XHThis, ChufangDetailActivity.class);
                                    intent1.putExtra("itemId", bean.getId() + "");
                                    intent1.putExtra("url", bean.getEfileUrl());
                                    startActivity(intent1);
                                }
                                break;
                            // Type 2 opens the record-add screen with the item id passed as pkid,
                            // the same screen the middle bottom button opens without a pkid.
                            case 2:
                                Intent intent2 = new Intent(XHThis, PatientRecordAddActivity.class);
                                intent2.putExtra("mid", userId);
                                intent2.putExtra("pkid", bean.getId() + "");
                                startActivity(intent2);
                                break;
                        }
                    } else {
                        ViewHub.showToast(XHThis, "不支持查看其他医生的处方详情");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Resets to page 1 for the initial load; isReresh is still at its initial true value here,
        // so the first response clears and replaces the list.
        page = 1;
        getMRecordsData();
    }

    /**
     * Prompts the doctor to set consultation time slots. Clearing the application-wide flag first
     * means later onResume calls skip this popup until other code sets the flag again.
     */
    private void showColsePopWindow(String content) {
        BWApplication.isFisrtStartViceoCall = false;
        PopupWindow popupWindow;
        View contentViewTime = LayoutInflater.from(XHThis).inflate(R.layout.pop_content_sureandcancel, null);
        popupWindow = new PopupWindow(contentViewTime, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) contentViewTime.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentViewTime.findViewById(R.id.tv_item_cancel);
        TextView mShowTv = (TextView) contentViewTime.findViewById(R.id.tv_content);
        mShowTv.setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_cancel.setText("关闭");
        tv_item_ok.setText("去设置");
        tv_item_ok.setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(XHThis, ServiceTimeActivity.class));
        });
        tv_item_cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        popupWindow.setOutsideTouchable(true);
        try {
            contentViewTime.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window is dimmed to 70% while the popup is up, and the dismiss listener restores
        // full opacity whichever way the popup closes: via a button or an outside touch.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * 用药原则，先判断有没有补充资料和实名认证信息
     */
    private void judeRecommended() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getIsFullInfo(userId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Boolean>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                super.onNext(aBoolean);
                                // An incomplete profile lets the doctor choose: notify the patient
                                // (push, then prescribe) or skip the notice and prescribe
                                // directly. Both choices end in goPrescribing, except when the
                                // push request fails with an error other than
                                // NullPointerException.
                                if (!aBoolean) {
                                    // Any dialog already returned by getInstance is closed first,
                                    // so that the prompt built below starts from a closed dialog.
                                    RDialog dialog = RDialog.getInstance(XHThis);
                                    if (null != dialog)
                                        dialog.closeDialog();
                                    RDialog.getInstance(XHThis).setHasTittle(true).setTitle("推荐用药提示").
                                            setMessage("当前用户的资料还没有实名认证，是否提示用户先进行用户资料补充？")
                                            .setNegative("提示患者", new RDialog.PopDialogListener() {
                                                @Override
                                                public void onPopDialogButtonClick(int which) {
                                                    pushImproveInfoNotifyToMem();
                                                }
                                            }).setPositive("不提示患者", new RDialog.PopDialogListener() {
                                        @Override
                                        public void onPopDialogButtonClick(int which) {
                                            goPrescribing();
                                        }
                                    }).show();

                                } else {
                                    goPrescribing();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                boolean flag = t instanceof NullPointerException;
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * 签名 => 开通服务
     */
    private void getSignatureInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The request carries an empty parameter map.
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getSignatureInfo(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(SignBean signBean) {
                                super.onNext(signBean);
                                if (null != signBean) {
                                    if (!signBean.isIsOpen()) {
                                        showSignPopWindow(ConstData.SIGN_TIPS);
                                    } else {
                                        judeRecommended();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * Same popup mechanics as showColsePopWindow, but its confirm button opens the signature setup
     * screen, and it leaves the cancel label as the layout provides it.
     */
    private void showSignPopWindow(String content) {
        PopupWindow popupWindow;
        View contentViewTime = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        popupWindow = new PopupWindow(contentViewTime, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) contentViewTime.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentViewTime.findViewById(R.id.tv_item_cancel);
        TextView mShowTv = (TextView) contentViewTime.findViewById(R.id.tv_content);
        mShowTv.setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_ok.setText("去设置");
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(XHThis, OpenSignAty.class);
            startActivity(intent);
        });
        tv_item_cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        popupWindow.setOutsideTouchable(true);
        try {
            contentViewTime.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * Sets the whole window's alpha, in the range 0.0 to 1.0; the popups use it to dim the screen
     * behind them and to restore it.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 推送补充资料信息
     */
    public void pushImproveInfoNotifyToMem() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    int mid = 0;
                    if (!TextUtils.isEmpty(userId))
                        mid = Integer.parseInt(userId);
                    int finalMid = mid;
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .pushImproveInfoNotifyToMem(finalMid, 0)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "正在推送中...") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    goPrescribing();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException still leads to prescribing, as a
                                    // normal response does; every error, this one included, is
                                    // then handed to InvalidChat.judeInvalidCode with the
                                    // patient's display name.
                                    if (t instanceof NullPointerException) {
                                        goPrescribing();
                                    }
                                    String name = "";
                                    if (itemData != null) {
                                        // Display name rule, shared with goToChatActicity: remarks
                                        // are used unless they are null or the literal string
                                        // "null", otherwise the real name; with no profile loaded
                                        // the name is empty.
                                        if (itemData.getRemarks() != null && !itemData.getRemarks().equals("null")) {
                                            name = itemData.getRemarks();
                                        } else {
                                            name = itemData.getName();
                                        }
                                    }
                                    InvalidChat.judeInvalidCode(XHThis, name, userId, 5, t);
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }

    /**
     * Picks the prescribing screen from stored preferences: the Chinese-drug screen when
     * getChineseFirst is set, otherwise the recommendation screen, which gets isShowRight only
     * when getChineseState returns 2. Both receive the patient id and, once loaded, name, age as
     * text and gender.
     */
    private void goPrescribing() {
        if (PreferenceUtils.getInstance().getChineseFirst()) {
            Intent intent = new Intent(XHThis, OpenChineseDrugAty.class);
            intent.putExtra("pid", userId);
            intent.putExtra("isShowRight", true);
            if (null != itemData) {
                intent.putExtra("name", itemData.getName());
                intent.putExtra("age", itemData.getAge() + "");
                intent.putExtra("sex", itemData.getGender());
            }
            intent.putExtra("msgId", 0);
            startActivity(intent);
        } else {
            Intent intent = new Intent(XHThis, RoomRecommendActivity.class);
            if (PreferenceUtils.getInstance().getChineseState() == 2) {
                intent.putExtra("isShowRight", true);
            }
            intent.putExtra("pid", userId);
            if (null != itemData) {
                intent.putExtra("name", itemData.getName());
                intent.putExtra("age", itemData.getAge() + "");
                intent.putExtra("sex", itemData.getGender());

            }
            intent.putExtra("msgId", 0);
            startActivity(intent);
        }
    }

    /**
     * When this screen was opened from a chat (isChatToChat), finishing it returns to the screen
     * below instead of stacking a second chat. Otherwise the conversation status is fetched, and
     * the chat opens only if the callback returns a non-null status; a null status shows a toast.
     */
    private void goToChatActicity() {
        if (isChatToChat) {
            finish();
        } else {
            String name = "";
            if (itemData != null) {
                if (itemData.getRemarks() != null && !itemData.getRemarks().equals("null")) {
                    name = itemData.getRemarks();
                } else {
                    name = itemData.getName();
                }
            }
            getCurrentMsgIsClosed(name, userId + "", new CurrentMsgCall() {
                @Override
                public void call(XhMessageStatus xhMessageStatus) {
                    if (null != xhMessageStatus) {
                        // Every chat extra comes from the returned status, not from itemData, so
                        // the chat opens correctly even before the profile has loaded.
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("chatType", 1);
                        intent.putExtra("userId", xhMessageStatus.getHzHxUserid());
                        intent.putExtra("userName", xhMessageStatus.getHz_name());
                        intent.putExtra("bu_chat_id", xhMessageStatus.getBu_chat_id());
                        intent.putExtra("hz_head", xhMessageStatus.getHz_head());
                        intent.putExtra("hz_mid", xhMessageStatus.getMid());
                        intent.putExtra("is_closed", xhMessageStatus.isIsClosed());
                        intent.putExtra("EXTRA_Chat_Bean", xhMessageStatus);
                        intent.putExtra("is_charge", xhMessageStatus.isIs_charge());
                        startActivity(intent);
                    } else {
                        ViewHub.showShortToast(activity, "信息为空");
                    }
                }
            });
        }
    }


    /**
     * Must only run after itemData is set, since every line reads it; getPatientDetail calls it
     * only for a non-null response.
     */
    private void refreshUI() {
        // Each history field is treated as absent when empty or the literal "null", blanking the
        // text and showing its placeholder; e.g. a null allergy history shows no1 and an empty
        // expand_text_01.
        if (TextUtils.isEmpty(itemData.getAllergicDrugsHis()) || itemData.getAllergicDrugsHis() == null || itemData.getAllergicDrugsHis().equals("null")) {
            expand_text_01.setText("");
            no1.setVisibility(View.VISIBLE);
        } else {
            no1.setVisibility(View.GONE);
            expand_text_01.setText(itemData.getAllergicDrugsHis());
        }

        if (TextUtils.isEmpty(itemData.getPreviousHis()) || itemData.getPreviousHis() == null || itemData.getPreviousHis().equals("null")) {
            expand_text_02.setText("");
            no2.setVisibility(View.VISIBLE);
        } else {
            no2.setVisibility(View.GONE);
            expand_text_02.setText(itemData.getPreviousHis());
        }

        if (TextUtils.isEmpty(itemData.getSurgeryHis()) || itemData.getSurgeryHis() == null || itemData.getSurgeryHis().equals("null")) {
            expand_text_03.setText("");
            no3.setVisibility(View.VISIBLE);
        } else {
            no3.setVisibility(View.GONE);
            expand_text_03.setText(itemData.getSurgeryHis());
        }

        if (TextUtils.isEmpty(itemData.getChiefComplaint()) || itemData.getChiefComplaint() == null || itemData.getChiefComplaint().equals("null")) {
            expand_text_04.setText("");
            no4.setVisibility(View.VISIBLE);
        } else {
            no4.setVisibility(View.GONE);
            expand_text_04.setText(itemData.getChiefComplaint());
        }

        // Name shown is the remark when non-empty, otherwise the real name.
        if (!TextUtils.isEmpty(itemData.getRemarks())) {
            tv_name.setText(itemData.getRemarks());
        } else {
            tv_name.setText(itemData.getName());
        }
        // A blank gender hides the icon, "男" shows the male icon, and any other non-blank value
        // shows the female icon.
        if (TextUtils.isEmpty(itemData.getGender().trim())) {
            iv_sex.setVisibility(View.GONE);
        } else {
            iv_sex.setVisibility(View.VISIBLE);
            if (itemData.getGender().equals("男")) {
                iv_sex.setImageResource(R.drawable.h_man);
            } else {
                iv_sex.setImageResource(R.drawable.h_women);
            }
        }
        // Age is shown followed by the unit "岁", e.g. 30 becomes "30岁"; the mobile number is shown
        // through string concatenation.
        tv_sexage.setText(itemData.getAge() + "岁");
        tv_mobile.setText(itemData.getMobileNo() + "");
        GlideUtls.glideCirclePic(this, itemData.getHead(), iv_header, R.drawable.user_head_default);
    }

    /**
     * Runs on every onResume, so edits made on the info or settings screens appear on return. The
     * response replaces itemData even when it is null, and the null case shows a toast instead of
     * redrawing the header.
     */
    private void getPatientDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getPatientDetail(userId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PatientDetailBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(PatientDetailBean patientDetailBean) {
                                super.onNext(patientDetailBean);
                                itemData = patientDetailBean;
                                if (itemData != null) {
                                    refreshUI();
                                } else {
                                    ViewHub.showShortToast(XHThis, "信息为空");
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                boolean flag = t instanceof NullPointerException;
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * Shows the red dot on the second header tab only when the server returns true; false or null
     * hides it. Runs on every onResume.
     */
    private void getChkUnread() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getChkUnread(userId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Boolean>(XHThis, false, "加载中") {

                            @Override
                            public void onNext(Boolean aBoolean) {
                                super.onNext(aBoolean);
                                if (aBoolean != null) {
                                    if (aBoolean) {
                                        iv_check_dot.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_check_dot.setVisibility(View.GONE);
                                    }
                                } else {
                                    iv_check_dot.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                boolean flag = t instanceof NullPointerException;
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    //刷新和加载更多
    public void onMyRefresh() {
        isReresh = true;
        page = 1;
        adapter.setEnableLoadMore(false);
        getMRecordsData();

    }

    /**
     * Increments page before requesting; if the request fails, onError decrements it, so the next
     * pull asks for the same page again (page 3 fails, page goes back to 2, the next pull requests
     * 3).
     */
    public void onMyLoadMore() {
        isReresh = false;
        page++;
        getMRecordsData();
    }

    /**
     * Loads one page of month-grouped records for the patient and either replaces (refresh) or
     * extends (load-more) the data list, depending on isReresh at the time the response arrives.
     */
    private void getMRecordsData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageindex", page);
                map.put("pagesize", size);
                map.put("mid", userId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getMedicalRcd(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MedicalRecordsBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<MedicalRecordsBean> medicalRecordsBeans) {
                                super.onNext(medicalRecordsBeans);
                                // On refresh the list is cleared first, and the empty-state header
                                // is removed and re-added so it appears once; it stays visible if
                                // the page turns out empty and is removed below when records
                                // arrive.
                                if (isReresh) {
                                    data.clear();
                                    adapter.notifyDataSetChanged();
                                    if (layout_empty != null) {
                                        adapter.removeHeaderView(layout_empty);
                                        adapter.addHeaderView(layout_empty);
                                    }
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                // An empty or null page adds nothing and leaves the adapter's
                                // load-more state as it was.
                                if (!ListUtils.isEmpty(medicalRecordsBeans)) {
                                    List<MultiItemEntity> temp = new ArrayList<>();
                                    int temp_size = 0;
                                    for (MedicalRecordsBean item : medicalRecordsBeans) {
                                        List<MedicalRecordsBean.MonthsBean> children = item.getMonths();
                                        if (!ListUtils.isEmpty(children)) {
                                            temp_size = temp_size + children.size();
                                            // When loaded data already holds a group with the same
                                            // non-empty yearMonth, the incoming group's months are
                                            // appended without a second group row; e.g. page 1
                                            // ends with a group of 3 entries for month X, page 2
                                            // starts with 2 more for X, and those 2 are added
                                            // under no new header. Unmatched groups are added
                                            // whole, with their months as sub-items.
                                            if (!ListUtils.isEmpty(data)) {
                                                List<String> mList = new ArrayList<>();
                                                for (MultiItemEntity ent : data) {
                                                    if (ent instanceof MedicalRecordsBean) {
                                                        MedicalRecordsBean bean = (MedicalRecordsBean) ent;
                                                        if (bean.getYearMonth().equals(item.getYearMonth()) && !TextUtils.isEmpty(bean.getYearMonth()) && !TextUtils.isEmpty(item.getYearMonth())) {
                                                            mList.add(item.getYearMonth());
                                                            temp.addAll(item.getMonths());
                                                        }
                                                    }
                                                }
                                                if (!mList.contains(item.getYearMonth())) {
                                                    item.setSubItems(item.getMonths());
                                                    temp.add(item);
                                                }
                                            } else {
                                                item.setSubItems(item.getMonths());
                                                temp.add(item);
                                            }
                                        }
                                    }
                                    // setNewData plus expandAll rebuild the adapter from the
                                    // accumulated list with every group opened, so the month
                                    // entries appear under each group row.
                                    data.addAll(temp);
                                    adapter.removeHeaderView(layout_empty);
                                    adapter.setNewData(data);
                                    adapter.expandAll();
                                    adapter.notifyDataSetChanged();
                                    // temp_size counts month entries, not groups, across the page;
                                    // e.g. groups of 5, 4 and 2 give 11, below the size of 15, so
                                    // paging ends, while 10 and 5 give 15, which allows another
                                    // page. The call passes isReresh through as loadMoreEnd's
                                    // flag.
                                    if (temp_size < size) {
                                        adapter.loadMoreEnd(isReresh);
                                    } else {
                                        adapter.loadMoreComplete();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // A failed refresh shows the empty-state header again; a failed
                                // load-more rolls page back and marks the adapter's load-more as
                                // failed.
                                if (isReresh) {
                                    if (layout_empty != null) {
                                        adapter.removeHeaderView(layout_empty);
                                        adapter.addHeaderView(layout_empty);
                                    }
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    adapter.loadMoreFail();
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    /**
     * Lets other screens ask this one to reload its records; the receiver is unregistered in
     * onDestroy.
     */
    private void registerBoradcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_REFRESH_RECORD");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Any broadcast with this action performs a full refresh from page 1, replacing the loaded
     * list.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {//诊疗记录刷新广播

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_REFRESH_RECORD")) {
                onMyRefresh();
            }
        }
    };

    /**
     * The time-slot popup shows only while the activity is alive and the application flag is set;
     * the profile and the unread flag are then re-fetched on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (XHThis != null && !XHThis.isFinishing() && !XHThis.isDestroyed()) {
            if (BWApplication.isFisrtStartViceoCall) {
                showColsePopWindow("尚未设置问诊时段");
            }
        }
        getPatientDetail();
        getChkUnread();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload screen sets no result; its photos join the records, which are reloaded.
        if (requestCode == REQUEST_HAND_RECIPE) {
            onMyRefresh();
        }
    }

    /**
     * The unregister call is wrapped in a try block, so an exception it throws is only printed and
     * destruction carries on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity for the view lookups in findViews.
     */
    private Activity getMyThis() {
        return this;
    }
}
