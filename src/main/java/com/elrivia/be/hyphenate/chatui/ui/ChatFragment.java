/*
 * Extends the library chat screen with two extra menu items, a quick-reply picker, a forward
 * action and per-message attributes. registerExtendMenuItem adds the items, and
 * onExtendMenuItemClick dispatches every item click by id. The picture, camera and video items go
 * through askPermissions and act only when every permission is already held. Text and image
 * messages are built through ChatUtls for toChatUsername, and onSetMessageAttributes stamps each
 * one from fragmentArgs. The video item first checks the doctor's video-visit setting over HTTP
 * inside BaseHttpUtils.goAuthorization, and only then opens VideoCallActivity.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivia.be.act.patient.QuickReplyListActivity;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.CaseFeeInfoBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.easeui.ui.EaseChatFragment;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ViewHub;
import com.hyphenate.chat.EMMessage;

/**
 * The doctor's chat with one patient, hosted by ChatActivity, which passes the patient's data as
 * arguments ("userName", "hz_head", "hz_mid", "bu_chat_id", "is_closed", "is_charge"). Every
 * message carries the doctor's and the patient's attributes, as the app's other messages do. The
 * album, camera and video-visit items ask for their permissions first; ChatActivity resumes them
 * when granted (request codes 112, 111 and 2022). The quick-reply item puts the reply picked in
 * QuickReplyListActivity into the input; a long press on a message offers to forward it.
 */
public class ChatFragment extends EaseChatFragment {
    /**
     * Passed as the tag when the video-setting request is built.
     */
    private static final String TAG = "ChatFragment";
    /**
     * These ids are told apart from the inherited ITEM_PICTURE and ITEM_TAKE_PICTURE only by
     * value, so none of them may equal those.
     */
    private static final int ITEM_VIDEO = 3;
    private static final int ITEM_QUICK_REPLY = 4;
    /**
     * Equal to ITEM_QUICK_REPLY, which is harmless: one is a menu id, the other an activity
     * request code checked only in onActivityResult.
     */
    private static final int REQUEST_CODE_QUICK_REPLY = 4;
    /** Visit type of a video consultation (1 image-text, 2 phone, 3 offline, 4 video). */
    private static final int VISIT_TYPE_VIDEO = 4;

    @Override
    protected void registerExtendMenuItem() {
        // Keeps the inherited picture and camera items registered before the two extra ones are
        // added.
        super.registerExtendMenuItem();
        // Both extra items share the one click handler, which tells them apart by the id passed
        // here.
        extendMenu.registerMenuItem("视频问诊", android.R.drawable.ic_menu_call, ITEM_VIDEO, this::onExtendMenuItemClick);
        extendMenu.registerMenuItem("快捷回复", android.R.drawable.ic_menu_edit, ITEM_QUICK_REPLY, this::onExtendMenuItemClick);
    }

    @Override
    protected void onExtendMenuItemClick(int itemId, View view) {
        if (itemId == ITEM_PICTURE) {
            // askPermissions returns false after it starts a request, so the picker opens on this
            // click only when every permission is already held.
            if (askPermissions(FunctionHelper.getNeedPermission(2), 112)) selectPicFromLocal();
        } else if (itemId == ITEM_TAKE_PICTURE) {
            if (askPermissions(FunctionHelper.getNeedPermission(1), 111)) selectPicFromCamera();
        } else if (itemId == ITEM_VIDEO) {
            // If either CAMERA or RECORD_AUDIO is missing, both are requested again under code
            // 2022 and the settings request is not made.
            if (askPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}, 2022)) {
                getDrVisitSetInfo();
            }
        } else if (itemId == ITEM_QUICK_REPLY) {
            // The picked reply comes back through onActivityResult under REQUEST_CODE_QUICK_REPLY.
            startActivityForResult(new Intent(getActivity(), QuickReplyListActivity.class), REQUEST_CODE_QUICK_REPLY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves the input as it was; super runs first
        // so the base handling of other codes still happens.
        if (requestCode == REQUEST_CODE_QUICK_REPLY && resultCode == Activity.RESULT_OK && data != null) {
            inputView.setText(data.getStringExtra("content"));
        }
    }

    @Override
    protected void onMessageLongClick(EMMessage message) {
        // The dialog has a single entry, so which is ignored; only the message id travels to the
        // forward screen.
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"转发"}, (dialog, which) ->
                startActivity(new Intent(getActivity(), ForwardMessageActivity.class).putExtra("forward_msg_id", message.getMsgId()))).show();
    }

    /**
     * True when every permission is held; otherwise asks for them through the activity with the
     * request code and returns false.
     */
    private boolean askPermissions(String[] permissions, int requestCode) {
        // Stops at the first missing permission. Example: CAMERA granted and RECORD_AUDIO missing
        // still requests both, because the whole array is passed.
        for (String permission : permissions) {
            // requireContext and requireActivity throw IllegalStateException if the fragment is
            // not attached.
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    protected EMMessage createTextMessage(String content) {
        return ChatUtls.createTxtSendMessage(content, toChatUsername);
    }

    @Override
    protected EMMessage createImageMessage(String imagePath) {
        // The boolean and the receiver are passed straight to ChatUtls; toChatUsername is the peer
        // of this chat.
        return ChatUtls.createImageSendMessage(imagePath, false, toChatUsername);
    }

    @Override
    protected void onSetMessageAttributes(EMMessage message) {
        // Missing arguments fall back to "" or 0 or false, so every outgoing message carries all
        // six keys. The "userName" argument is stored under "hz_name", the key the contact picker
        // reads to name peers.
        message.setAttribute("hz_name", fragmentArgs.getString("userName", ""));
        message.setAttribute("hz_head", fragmentArgs.getString("hz_head", ""));
        message.setAttribute("mid", fragmentArgs.getInt("hz_mid", 0));
        message.setAttribute("bu_chat_id", fragmentArgs.getInt("bu_chat_id", 0));
        message.setAttribute("is_closed", fragmentArgs.getBoolean("is_closed", false));
        message.setAttribute(ChatUtls.KEY_IS_CHARGE, fragmentArgs.getBoolean("is_charge", false));
    }

    @Override
    protected String getPeerAvatar() {
        // The peer's avatar is the same "hz_head" argument that is also sent with each message.
        return fragmentArgs.getString("hz_head", "");
    }

    @Override
    protected String getMyAvatar() {
        // Own avatar comes from the saved profile photo, not from the chat arguments.
        return PreferenceUtils.getInstance().getPhoto();
    }

    /**
     * Reads the doctor's video-visit setting; when it is open, starts the video call with this
     * patient, otherwise says it is not open.
     */
    @Override
    public void getDrVisitSetInfo() {
        // A detached fragment gets a null activity and the click then does nothing. The cast
        // requires the host to be a BaseFragmentActivity.
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        if (activity == null) return;
        // The settings request is built and subscribed only when goAuthorization calls onGo.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The subscription is registered on the host activity through addSubscribe.
                activity.addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getDrVisitSetInfo(VISIT_TYPE_VIDEO)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<CaseFeeInfoBean>(activity, true, "加载中") {
                            @Override
                            public void onNext(CaseFeeInfoBean bean) {
                                super.onNext(bean);
                                // A null result and a setting that is not open both end in the
                                // toast.
                                if (bean != null && bean.isIsOpening()) {
                                    // isComingCall false makes VideoCallActivity place the call
                                    // itself. mid is sent as text, for example hz_mid 0 becomes
                                    // "0". No orderId extra is set, so the call screen falls back
                                    // to BWApplication.isStartingVideoId.
                                    startActivity(new Intent(activity, VideoCallActivity.class)
                                            .putExtra("username", toChatUsername)
                                            .putExtra("isComingCall", false)
                                            .putExtra("mid", String.valueOf(fragmentArgs.getInt("hz_mid", 0)))
                                            .putExtra("hz_head", fragmentArgs.getString("hz_head", ""))
                                            .putExtra("hz_name", fragmentArgs.getString("userName", "")));
                                } else {
                                    ViewHub.showShortToast(activity, "尚未开通视频问诊");
                                }
                            }
                        }));
                // onGo returns null.
                return null;
            }
        }, activity);
    }
}
