/*
 * Shows one patient's archive inside a host screen. A header holds the patient's profile and four
 * history fields, above a paged list of medical records grouped by year-month, with links to chat,
 * prescribing, grouping, drug testing, questionnaires and editing. onCreate reads userId and
 * isChatToChat from the arguments and registers a refresh broadcast receiver, which onDestroy
 * removes. Each onResume reloads the profile, the first records page and the unread flag. The
 * fields page, isReresh and data are shared by the refresh, load-more and broadcast paths;
 * getMRecordsData's callbacks read them to decide between replacing and appending.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.genetest.RecommendListAty;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.patient.ChufangDetailActivity;
import com.elrivia.be.act.patient.PatientGroupActivity;
import com.elrivia.be.act.patient.PatientInfoActivity;
import com.elrivia.be.act.patient.PatientRecordAddActivity;
import com.elrivia.be.act.patient.PatientSetttingActivity;
import com.elrivia.be.act.patient.RecordCaseDetailActivity;
import com.elrivia.be.act.question.UserCompleteQuestionListAty;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.base.BaseFragment;
import com.elrivia.be.base.CurrentMsgCall;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.adapter.MedicalRecordsAdapter;
import com.elrivia.be.di.http.model.MedicalRecordsBean;
import com.elrivia.be.di.http.model.PatientDetailBean;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.dialog.RDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ScreenUtils;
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

/**
 * Needs a non-null arguments Bundle carrying "userId", because onCreate reads it with no null
 * check. userId is also parsed as an integer on the questionnaire and notify paths, so it is
 * expected to be numeric there.
 */
public class ArchivesFragment extends BaseFragment {
    private Activity activity;
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    private TextView view_send_message, tv_bottom_mid, tv_bottom_right;
    private String userId;
    /**
     * Stays null until getPatientDetail delivers a result, so every reader before refreshUI checks
     * for null and falls back to an empty string or omits the extras.
     */
    private PatientDetailBean itemData = null;
    private View view, head, layout_empty;
    private ExpandTextView expand_text_01, expand_text_02, expand_text_03, expand_text_04;
    private ImageView iv_header, iv_sex, iv_check_dot, iv_up;
    private TextView tv_name, tv_sexage, tv_mobile;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView dataLv;
    private MedicalRecordsAdapter adapter;
    /**
     * page is 1-based and sent as pageindex; size is both the requested pagesize and the threshold
     * that decides whether more pages are expected.
     */
    private int page = 1, size = 15;
    /**
     * True means the next records response replaces the list and finishes the pull-to-refresh
     * header; false means it appends and finishes the load-more footer.
     */
    private boolean isReresh = true;
    private boolean isChatToChat;//是否是从聊天页面进入

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // getString returns null if the key is absent, and the network calls below would then send
        // a null id.
        userId = getArguments().getString("userId");
        isChatToChat = getArguments().getBoolean("isChatToChat", false);
        // The receiver is registered on the host activity rather than the fragment, so it outlives
        // the view and must be unregistered in onDestroy.
        registerBoradcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout params, and the fragment
        // manager attaches the returned view.
        view = inflater.inflate(R.layout.act_patient_detail, container, false);
        findViews();
        setViews();
        return view;
    }

    private View getMyThis() {
        return view;
    }

    private View getHead() {
        return head;
    }

    private void findViews() {
        // The top bar and bottom bar of the layout are hidden here, yet their child views are
        // still looked up and given listeners below.
        getMyThis().findViewById(R.id.common_top_bar_rl).setVisibility(View.GONE);
        getMyThis().findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        // Inflated with no parent because it becomes the adapter's header view in setViews.
        // findViews must run first, since setViews uses head and the tab fields set here.
        head = LayoutInflater.from(XHThis).inflate(R.layout.patient_head, null);
        getHead().findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        refreshLayout = getMyThis().findViewById(R.id.refreshLayout);
        dataLv = getMyThis().findViewById(R.id.data_xlv);
        layout_empty = LayoutInflater.from(XHThis).inflate(R.layout.layout_empty, null);
        // The empty-state view is fixed at half the screen height. For example, on a
        // 1920-pixel-tall screen it takes 960 pixels below the patient header.
        layout_empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(XHThis) / 2));
        tv_empty_tip = layout_empty.findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您暂时还没有诊疗记录哦～");

        iv_up = getMyThis().findViewById(R.id.iv_up);
        // A scroll-to-top button that the scroll listener in setViews shows and hides; tapping it
        // jumps to position 0 and hides itself straight away.
        iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataLv != null) {
                    dataLv.scrollToPosition(0);
                }
                iv_up.setVisibility(View.GONE);
            }
        });
        ((TextView) getMyThis().findViewById(R.id.title_tv)).setText("患者详情");
        mTopLeftIv = getMyThis().findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mTopRightTv = getMyThis().findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("付费设置");
        mTopRightTv.setOnClickListener(onClick);
        view_send_message = getMyThis().findViewById(R.id.view_send_message);
        view_send_message.setOnClickListener(onClick);
        // The chat button is drawn grey when the account's authentication has not passed. The
        // click still goes through AuthStatusUtls.checkAuthState, which decides whether chat
        // opens.
        if (BWApplication.isNoPass_Auth_Status()) {
            view_send_message.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black1f));
            view_send_message.setBackgroundResource(R.drawable.bg_btn_less_gray);
        } else {
            view_send_message.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
            view_send_message.setBackgroundResource(R.drawable.bg_btn_lessmain);
        }
        tv_bottom_mid = getMyThis().findViewById(R.id.tv_bottom_mid);
        tv_bottom_right = getMyThis().findViewById(R.id.tv_bottom_right);
        iv_sex = getHead().findViewById(R.id.iv_sex);
        iv_header = getHead().findViewById(R.id.iv_header);
        tv_name = getHead().findViewById(R.id.tv_name);
        tv_sexage = getHead().findViewById(R.id.tv_sexage);
        tv_mobile = getHead().findViewById(R.id.tv_mobile);
        iv_check_dot = getHead().findViewById(R.id.iv_check_dot);
        tab1 = getHead().findViewById(R.id.tab1);
        tab2 = getHead().findViewById(R.id.tab2);
        tab3 = getHead().findViewById(R.id.tab3);
        no1 = getHead().findViewById(R.id.no1);
        no2 = getHead().findViewById(R.id.no2);
        no3 = getHead().findViewById(R.id.no3);
        no4 = getHead().findViewById(R.id.no4);
        ll_user = getHead().findViewById(R.id.ll_user);
        iv_header.setFocusable(true);
        iv_header.setFocusableInTouchMode(true);
        iv_header.requestFocus();
        expand_text_01 = getHead().findViewById(R.id.expand_text_01);
        expand_text_02 = getHead().findViewById(R.id.expand_text_02);
        expand_text_03 = getHead().findViewById(R.id.expand_text_03);
        expand_text_04 = getHead().findViewById(R.id.expand_text_04);
        // Placeholder text shown until refreshUI replaces each field with the loaded history or
        // clears it.
        expand_text_02.setText("暂未填写");
        expand_text_01.setText("暂未填写");
        expand_text_03.setText("暂未填写");
        expand_text_04.setText("暂未填写");
    }

    private void setViews() {
        tv_bottom_mid.setOnClickListener(onClick);
        tv_bottom_right.setOnClickListener(onClick);
        tab1.setOnClickListener(onClick);
        tab2.setOnClickListener(onClick);
        tab3.setOnClickListener(onClick);
        ll_user.setOnClickListener(onClick);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        // Both pull-to-refresh and the broadcast receiver go through onMyRefresh, so they share
        // the same reset of page and isReresh.
        refreshLayout.setOnRefreshListener(refreshLayout -> { //刷新
            onMyRefresh();
        });
        // The footer of the refresh layout and the adapter's own load-more listener below both
        // call onMyLoadMore, and each call advances page by one.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {//加载更多
            onMyLoadMore();
        });
        adapter = new MedicalRecordsAdapter(XHThis);
        // The patient header is added before the adapter is attached, so it is adapter position 0
        // and the record rows start at 1.
        adapter.addHeaderView(getHead());
        dataLv.setAdapter(adapter);
        dataLv.setLayoutManager(new LinearLayoutManager(XHThis));
        dataLv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The position includes the header row. If the sixth record row (position 6) is
                // first visible, the arrow appears; at position 5 or less it hides.
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                if (position > 5) {//让顶部的箭头显示出来
                    iv_up.setVisibility(View.VISIBLE);
                } else {
                    iv_up.setVisibility(View.GONE);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onMyLoadMore();
            }
        });
        // Opens a record's detail screen according to its type. Exceptions thrown while building
        // or starting an intent are caught and printed, so a bad record never crashes the list.
        adapter.setLister(bean -> { //点击就查看处方详情
            if (bean != null) {
                try {
                    // Records written by another doctor show a toast instead of opening. Types
                    // other than 0, 1 and 2 do nothing.
                    if (bean.isCurrentDoctor()) {
                        switch (bean.getType()) {
                            case 0:
                                Intent intent = new Intent(XHThis, RecordCaseDetailActivity.class);
                                intent.putExtra("itemId", "" + bean.getId());
                                startActivity(intent);
                                break;
                            case 1:
                                // A prescription whose zx field is "z", in any case, opens the
                                // Chinese-order detail screen. Any other value, including empty,
                                // opens the general prescription detail with its efile URL.
                                if (!StringUtil.isEmpty(bean.getZx()) && bean.getZx().equalsIgnoreCase("z")) {
                                    intent = new Intent(XHThis, ChineseNoOrderDetailAty.class);
                                    intent.putExtra("medical_id", String.valueOf(bean.getId()));
                                    intent.putExtra("isFromIm", true);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(XHThis, ChufangDetailActivity.class);
                                    intent.putExtra("itemId", String.valueOf(bean.getId()));
                                    intent.putExtra("url", String.valueOf(bean.getEfileUrl()));
                                    startActivity(intent);
                                }
                                break;
                            // Type 2 reopens the record editor with the patient id as mid and the
                            // record id as pkid, so the editor loads an existing entry.
                            case 2:
                                intent = new Intent(XHThis, PatientRecordAddActivity.class);
                                intent.putExtra("mid", userId);
                                intent.putExtra("pkid", "" + bean.getId());
                                startActivity(intent);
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
        // Starts the first records load. onResume's refreshDate also requests page 1 in refresh
        // mode shortly afterwards, and that response replaces this one.
        page = 1;
        getMRecordsData();
    }

    private void registerBoradcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastType.BROADCAST_REFRESH_RECORD);
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Reacts only to BROADCAST_REFRESH_RECORD. onMyRefresh resets paging and reloads the records
     * list, but not the profile header.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastType.BROADCAST_REFRESH_RECORD)) {
                onMyRefresh();
            }
        }
    };
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            int id = view.getId();
            // One listener serves all clickable views and dispatches on the view id.
            if (id == R.id.left_iv) {
                XHThis.finish();
            } else if (id == R.id.right_tv) {//付费设置
                intent = new Intent(XHThis, PatientSetttingActivity.class);
                intent.putExtra("userId", userId);
                if (null != itemData) {
                    intent.putExtra("userName", itemData.getName());
                }
                startActivity(intent);
            } else if (id == R.id.view_send_message) {//聊天
                // The chat screen opens only if checkAuthState calls go(); otherwise that utility
                // handles the not-authenticated case.
                AuthStatusUtls.checkAuthState(XHThis, ConstData.Au_Tip_Message, new AuthStatusUtls.GoNext() {
                    @Override
                    public void go() {
                        goToChatActicity();
                    }
                });
            } else if (id == R.id.tv_bottom_mid) {
                intent = new Intent(XHThis, PatientRecordAddActivity.class);
                intent.putExtra("mid", userId);
                startActivity(intent);
            } else if (id == R.id.tv_bottom_right) {//填写处方
                // Opens prescribing only after the server says whether the patient's information
                // is complete; see judeRecommended.
                judeRecommended();
            } else if (id == R.id.tab1) {
                // Falls back to an empty label when the profile has not loaded yet.
                String labelName = itemData != null ? itemData.getLabelName() : "";
                intent = new Intent(XHThis, PatientGroupActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("labelName", labelName);
                startActivity(intent);
            } else if (id == R.id.tab2) {//用药检测
                // The unread dot is hidden locally before the list opens; the next getChkUnread on
                // resume sets it from the server again.
                iv_check_dot.setVisibility(View.GONE);
                intent = new Intent(XHThis, RecommendListAty.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            } else if (id == R.id.ll_user) {//完善详细资料
                intent = new Intent(XHThis, PatientInfoActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            } else if (id == R.id.tab3) {//调查问卷
                // The questionnaire list needs a sub-account permission. Integer.valueOf throws
                // NumberFormatException if userId is not numeric, and that exception is not caught
                // here.
                if (SubUtils.isOpenFunction("调查问卷")) {
                    startActivity(new Intent(XHThis, UserCompleteQuestionListAty.class).putExtra("memberId", Integer.valueOf(userId)));
                } else {
                    ViewHub.showToast(XHThis, "请联系您的主管医生开通该权限");
                }
            }
        }
    };

    /**
     * Asks the server whether the patient's information is complete, showing a loading message
     * meanwhile. True goes straight to goPrescribing. False shows a dialog that lets the doctor
     * either notify the patient or prescribe anyway.
     */
    private void judeRecommended() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getIsFullInfo(userId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Boolean>(XHThis, true, "正在获取中...") {
                            @Override
                            public void onNext(Boolean isFullInfo) {
                                super.onNext(isFullInfo);
                                //缺失信息弹窗提示
                                if (!isFullInfo) {
                                    // Any dialog already held by the shared RDialog instance is
                                    // closed before the same instance is reconfigured, so two
                                    // prompts do not stack.
                                    RDialog dialog = RDialog.getInstance(XHThis);
                                    if (dialog != null) {
                                        dialog.closeDialog();
                                    }
                                    RDialog.getInstance(XHThis).setHasTittle(true)
                                            .setTitle("推荐用药提示")
                                            .setMessage("当前用户的资料还没有实名认证，是否提示用户先进行用户资料补充？")
                                            .setNegative("提示患者", new RDialog.PopDialogListener() {
                                                @Override
                                                public void onPopDialogButtonClick(int which) {
                                                    pushImproveInfoNotifyToMem();//推送完善信息
                                                }
                                            }).setPositive("不提示患者", new RDialog.PopDialogListener() {
                                        @Override
                                        public void onPopDialogButtonClick(int which) {//继续处方开药
                                            goPrescribing();
                                        }
                                    }).show();
                                } else {
                                    goPrescribing();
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
     * Sends the patient a request to complete their information, then continues to prescribing.
     * The server call takes an integer id, so userId is parsed first.
     */
    public void pushImproveInfoNotifyToMem() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // An empty userId sends id 0. A non-numeric one makes parseInt throw, and the
                // catch below skips the request, so prescribing does not open either.
                int orderId = 0;
                try {
                    if (!TextUtils.isEmpty(userId)) {
                        orderId = Integer.parseInt(userId);
                    }
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .pushImproveInfoNotifyToMem(orderId, 0)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "正在推送中...") {
                                @Override
                                public void onNext(Object t) {
                                    super.onNext(t);
                                    //继续处方开药
                                    goPrescribing();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException, such as an empty result body, still
                                    // counts as a sent notification and continues to prescribing.
                                    // Every error is then also passed to InvalidChat.
                                    if (e instanceof NullPointerException) {
                                        //继续处方开药
                                        goPrescribing();
                                    }
                                    // The display name prefers remarks unless they are null or the
                                    // literal text "null"; otherwise it uses the patient's name,
                                    // and it stays empty if the profile never loaded.
                                    String name_pop = "";
                                    if (itemData != null) {
                                        name_pop = itemData.getRemarks() != null && !itemData.getRemarks().equals("null") ? itemData.getRemarks() : itemData.getName();
                                    }
                                    InvalidChat.judeInvalidCode(XHThis, name_pop, userId, 5, e);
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
     * Opens the recommendation screen for this patient. Name, age and sex are added only when the
     * profile has loaded; msgId is always 0 from this screen.
     */
    private void goPrescribing() {
        Intent intent = new Intent(XHThis, RoomRecommendActivity.class);
        intent.putExtra("pid", userId);
        if (itemData != null) {
            intent.putExtra("name", itemData.getName());
            intent.putExtra("age", "" + itemData.getAge());
            intent.putExtra("sex", itemData.getGender());
        }
        intent.putExtra("msgId", 0);
        startActivity(intent);
    }

    private void goToChatActicity() {
        // When the archive was opened from a chat, finishing returns to that chat instead of
        // opening a second one.
        if (isChatToChat) {
            XHThis.finish();
        } else {
            String name_pop = "";
            if (itemData != null) {
                name_pop = itemData.getRemarks() != null && !itemData.getRemarks().equals("null") ? itemData.getRemarks() : itemData.getName();
            }
            // Asks for the current conversation status with the display name and patient id; the
            // callback builds the chat intent from the returned status.
            getCurrentMsgIsClosed(name_pop, userId + "", new CurrentMsgCall() {

                @Override
                public void call(XhMessageStatus currentMsgModle) {
                    // All chat extras come from the returned status, not from itemData, so chat
                    // can open even when the profile has not loaded.
                    if (currentMsgModle != null) {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("chatType", 1);
                        intent.putExtra("userId", currentMsgModle.getHzHxUserid());
                        intent.putExtra("userName", currentMsgModle.getHz_name());
                        intent.putExtra("bu_chat_id", currentMsgModle.getBu_chat_id());
                        intent.putExtra("hz_head", currentMsgModle.getHz_head());
                        intent.putExtra("hz_mid", currentMsgModle.getMid());
                        intent.putExtra("is_closed", currentMsgModle.isIsClosed());
                        intent.putExtra("EXTRA_Chat_Bean", currentMsgModle);
                        intent.putExtra("is_charge", currentMsgModle.isIs_charge());
                        startActivity(intent);
                    } else {
                        ViewHub.showShortToast(activity, "信息为空");
                    }
                }
            });
        }
    }

    private TextView no1, no2, no3, no4, tv_empty_tip;
    private RelativeLayout tab1, tab2, tab3, ll_user;

    /**
     * Callers must ensure itemData is non-null; getPatientDetail calls this only after that check.
     */
    private void refreshUI() {
        // A history counts as missing when it is empty or the literal text "null". Missing fields
        // clear the text and show the matching placeholder label (no1 to no4); filled ones hide
        // it.
        if (!TextUtils.isEmpty(itemData.getAllergicDrugsHis()) && itemData.getAllergicDrugsHis() != null && !itemData.getAllergicDrugsHis().equals("null")) {
            no1.setVisibility(View.GONE);
            expand_text_01.setText(itemData.getAllergicDrugsHis());
        } else {
            expand_text_01.setText("");
            no1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(itemData.getPreviousHis()) && itemData.getPreviousHis() != null && !itemData.getPreviousHis().equals("null")) {
            no2.setVisibility(View.GONE);
            expand_text_02.setText(itemData.getPreviousHis());
        } else {
            expand_text_02.setText("");
            no2.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(itemData.getSurgeryHis()) && itemData.getSurgeryHis() != null && !itemData.getSurgeryHis().equals("null")) {
            no3.setVisibility(View.GONE);
            expand_text_03.setText(itemData.getSurgeryHis());
        } else {
            expand_text_03.setText("");
            no3.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(itemData.getChiefComplaint()) && itemData.getChiefComplaint() != null && !itemData.getChiefComplaint().equals("null")) {
            no4.setVisibility(View.GONE);
            expand_text_04.setText(itemData.getChiefComplaint());
        } else {
            expand_text_04.setText("");
            no4.setVisibility(View.VISIBLE);
        }
        // Here remarks win whenever they are non-empty; only emptiness is checked.
        if (!TextUtils.isEmpty(itemData.getRemarks())) {
            tv_name.setText(itemData.getRemarks());
        } else {
            tv_name.setText(itemData.getName());
        }
        // getGender must be non-null, because trim is called before the empty check. A blank
        // gender hides the icon entirely.
        if (TextUtils.isEmpty(itemData.getGender().trim())) {
            iv_sex.setVisibility(View.GONE);
        } else {
            iv_sex.setVisibility(View.VISIBLE);
            // Only the exact value "男" picks the male icon; every other non-blank value picks the
            // female one.
            if (itemData.getGender().equals("男")) {
                iv_sex.setImageResource(R.drawable.h_man);
            } else {
                iv_sex.setImageResource(R.drawable.h_women);
            }
        }
        tv_sexage.setText(itemData.getAge() + "岁");
        tv_mobile.setText("" + itemData.getMobileNo());
        // Loads the avatar as a circle, with the default head image as the fallback.
        GlideUtls.glideCirclePic(XHThis, itemData.getHead(), iv_header, R.drawable.user_head_default);
    }

    /**
     * Fetches the patient profile with a loading message, stores it in itemData even when null,
     * and redraws the header only for a non-null result.
     */
    private void getPatientDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getPatientDetail(userId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PatientDetailBean>(XHThis, true, "正在获取中...") {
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
     * Fetches whether the drug-test tab has unread items and toggles its dot. This subscriber
     * passes false where the profile request passes true, and its message is the same.
     */
    private void getChkUnread() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getChkUnread(userId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Boolean>(XHThis, false, "正在获取中...") {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                super.onNext(aBoolean);
                                if (aBoolean) {
                                    iv_check_dot.setVisibility(View.VISIBLE);
                                } else {
                                    iv_check_dot.setVisibility(View.GONE);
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
     * Resets to page 1 in replace mode. Adapter load-more is disabled so the footer cannot request
     * page 2 while page 1 is reloading.
     */
    public void onMyRefresh() {
        isReresh = true;
        page = 1;
        adapter.setEnableLoadMore(false);
        getMRecordsData();
    }

    /**
     * Advances page before the request; if the request fails, onError decrements it, so the next
     * attempt asks for the same page again.
     */
    public void onMyLoadMore() {
        isReresh = false;
        page++;
        getMRecordsData();
    }

    /**
     * Backing list handed to the adapter by setNewData. It holds the group rows and is what the
     * merge loop below scans for year-months already shown.
     */
    List<MultiItemEntity> data = new ArrayList<>();

    /**
     * Loads one page of records for this patient. On refresh, it replaces the list, or shows the
     * empty header when nothing arrives. On load-more, it appends, merging groups whose year-month
     * is already shown.
     */
    private void getMRecordsData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                // The server pages by pageindex and pagesize; mid is the patient id.
                params.put("pageindex", page);
                params.put("pagesize", size);
                params.put("mid", userId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getMedicalRcd(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MedicalRecordsBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<MedicalRecordsBean> medicalRecordsBeans) {
                                super.onNext(medicalRecordsBeans);
                                // The loading dialog is stopped explicitly here and in onError,
                                // because other requests may have started it.
                                LoadingDialog.getInstance(XHThis).stop();
                                if (isReresh) {
                                    // Clearing happens before the response is processed, so a
                                    // refresh with an empty response leaves only the empty header.
                                    data.clear();
                                    adapter.notifyDataSetChanged();
                                    if (layout_empty != null) {
                                        // Removing first keeps the empty view from being added
                                        // twice when refreshes repeat.
                                        adapter.removeHeaderView(layout_empty);//先移除空布局，再添加
                                        adapter.addHeaderView(layout_empty);
                                    }
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                if (!ListUtils.isEmpty(medicalRecordsBeans)) {
                                    List<MultiItemEntity> datas = new ArrayList<>();
                                    // realSize counts individual records across all groups in this
                                    // response, not groups. It is compared with size to tell
                                    // whether the server returned a full page.
                                    int realSize = 0;//当集合没有如果年月一样就合并的时候，看看后台给的条数够不够
                                    for (MedicalRecordsBean item : medicalRecordsBeans) {
                                        List<MedicalRecordsBean.MonthsBean> monthsBeanList = item.getMonths();
                                        if (!ListUtils.isEmpty(monthsBeanList)) {
                                            realSize = realSize + monthsBeanList.size();
                                            // When earlier pages exist, the group's year-month is
                                            // looked up among the existing group rows. Within a
                                            // single response no merging happens, because data
                                            // only holds earlier pages.
                                            if (!ListUtils.isEmpty(data)) {
                                                List<String> yearDateList = new ArrayList<>();
                                                for (MultiItemEntity sameItem : data) {
                                                    // The instanceof check skips non-group rows in data,
                                                    // so only group headers are compared by year-month.
                                                    if (sameItem instanceof MedicalRecordsBean) {
                                                        MedicalRecordsBean temp = (MedicalRecordsBean) sameItem;
                                                        // getYearMonth of an existing group must be
                                                        // non-null, because equals is called on it before
                                                        // the emptiness check.
                                                        if (temp.getYearMonth().equals(item.getYearMonth())) {
                                                            if (!TextUtils.isEmpty(temp.getYearMonth()) && !TextUtils.isEmpty(item.getYearMonth())) {
                                                                yearDateList.add(item.getYearMonth());
                                                                datas.addAll(item.getMonths());
                                                            }
                                                        }
                                                    }
                                                }
                                                // A year-month not found in earlier pages becomes a
                                                // new group with its months as expandable sub-items.
                                                // A matched one contributes only its month records,
                                                // appended flat at the end.
                                                if (!yearDateList.contains(item.getYearMonth())) {
                                                    item.setSubItems(item.getMonths());
                                                    datas.add(item);
                                                }
                                            } else {
                                                // No earlier data, as on a refresh: each group is
                                                // added as-is with its months as sub-items.
                                                item.setSubItems(item.getMonths());
                                                datas.add(item);
                                            }
                                        }
                                    }
                                    // New groups and merged month records go on the end of data,
                                    // so previous pages keep their positions.
                                    data.addAll(datas);
                                    // Any records at all replace the empty-state header.
                                    adapter.removeHeaderView(layout_empty);
                                    adapter.setNewData(data);
                                    adapter.expandAll();
                                    adapter.notifyDataSetChanged();
                                    // This branch is reached only for a non-empty page. An empty
                                    // response ends load-more in the else branch below.
                                    if (realSize < size) {
                                        // Worked example with size 15: groups of 8 and 4 records
                                        // give realSize 12, so paging ends. Groups of 10 and 5
                                        // give 15, so loadMoreComplete keeps paging on.
                                        adapter.loadMoreEnd(isReresh);
                                    } else {
                                        adapter.loadMoreComplete();
                                    }
                                } else {
                                    adapter.loadMoreEnd(isReresh);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingDialog.getInstance(XHThis).stop();
                                if (isReresh) {
                                    if (layout_empty != null) {
                                        adapter.removeHeaderView(layout_empty);
                                        adapter.addHeaderView(layout_empty);
                                    }
                                    refreshLayout.finishRefresh();
                                } else {
                                    // Undoes the increment made by onMyLoadMore, so the retry asks
                                    // for the same page.
                                    page--;
                                    adapter.loadMoreFail();
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads the profile, the first records page and the unread
        // dot, so edits made in screens opened from here appear on return.
        refreshDate();
    }

    /**
     * Public entry point for the host to force the same full reload that onResume performs.
     */
    public void onReresh(){
        refreshDate();
    }

    private void refreshDate() {
        // The three requests are posted with a 3 ms delay on a Handler for the calling thread's
        // looper, so they start after the current resume pass returns. getMRecordsData here
        // restarts at page 1 in refresh mode, so the records are replaced, not appended again.
        isReresh = true;
        page = 1;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPatientDetail();
                getMRecordsData();
                getChkUnread();
            }
        },3);

    }

    @Override
    public void onDestroy() {
        // Unregisters from the activity it was registered on. The try keeps an unregister failure,
        // such as an IllegalArgumentException for a receiver that is not registered, from crashing
        // teardown.
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
