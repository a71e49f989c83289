/*
 * Sends Hyphenate single-chat text messages as the current doctor, tagging each with the doctor's
 * id, nickname and photo read from PreferenceUtils. insertHxStrMessage addresses a patient taken
 * from an ExpiredDrugBean, adds that patient's chat details as attributes, and opens ChatActivity
 * once the SDK reports the send succeeded. insertRecallMessage sends into the conversation of an
 * existing message and leaves the outcome to the caller's EMCallBack.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.content.Intent;

import com.elrivia.be.BWApplication;
import com.elrivia.be.act.adnotice.model.ExpiredDrugBean;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class ChatUtils {

    /**
     * 发送一条环信文本消息，发送成功后进入聊天页面
     */
    public static void insertHxStrMessage(Context context, ExpiredDrugBean bean, String msg ){
        try {
            // The recipient is the patient's Hyphenate user id, so the message lands in that
            // patient's conversation.
            EMMessage message    = EMMessage.createTxtSendMessage(msg, bean.getHzHxuserId());
            message.setChatType(EMMessage.ChatType.Chat);//设置会话类型为单聊
            message.setStatus(EMMessage.Status.SUCCESS);//设置消息发送结果的状态
            message.setAttribute("drid", BWApplication.getCurrentUserId());
            message.setAttribute("dr_name", PreferenceUtils.getInstance().getNickName());
            message.setAttribute("dr_head", PreferenceUtils.getInstance().getPhoto());
            message.setAttribute("hz_name", bean.getHzName());
            message.setAttribute("bu_chat_id", bean.getBuChatId());
            message.setAttribute("hz_head", bean.getHzHead());
            message.setAttribute("mid", bean.getMid());
            message.setAttribute("is_closed", bean.isIsClosed());
            message.setAttribute("is_charge", bean.isIs_charge());
            message.setAttribute("type", 0);
            // The callback is registered before sendMessage so it is in place when the send
            // reports its result.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(context, ChatActivity.class);
                    // NEW_TASK is needed because context may be any Context, and starting an
                    // activity from a non-Activity context requires this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("hz_mid", bean.getMid());
                    intent.putExtra("chatType", 1);
                    intent.putExtra("EXTRA_Chat_Get", true);
                    context.startActivity(intent);
                }

                @Override
                public void onError(int i, String s) {
                    // On failure the chat screen is not opened; only a toast is shown.
                    ViewHub.showToast(context, "消息发送失败，请稍后尝试");
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        } catch (Exception e){
            // Any exception thrown while building or sending is only logged, and in that case
            // neither callback path runs.
            e.printStackTrace();
        }
    }

    /**
     * 撤回消息的环信说明
     */
    public static void insertRecallMessage(EMMessage emMessage, String content, EMCallBack emCallBack){
        try {
            // Addressed to the original message's recipient, so the notice goes to the same peer
            // the recalled message was sent to.
            EMMessage message    = EMMessage.createTxtSendMessage(content, emMessage.getTo());
            message.setChatType(EMMessage.ChatType.Chat);//设置会话类型为单聊
            message.setStatus(EMMessage.Status.SUCCESS);//设置消息发送结果的状态
            message.setAttribute("drid", BWApplication.getCurrentUserId());
            message.setAttribute("dr_name", PreferenceUtils.getInstance().getNickName());
            message.setAttribute("dr_head", PreferenceUtils.getInstance().getPhoto());
            message.setAttribute("type", 0);
            // Only the doctor fields are attached here, and success or failure is reported solely
            // through the caller's callback.
            message.setMessageStatusCallback(emCallBack);
            EMClient.getInstance().chatManager().sendMessage(message);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
