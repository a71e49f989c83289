/*
 * Builds and sends doctor-side chat messages through the Hyphenate chat SDK, and decides how
 * incoming push and command notifications and network changes are shown to the user. Every message
 * built here carries the current user's id, nickname and photo as drid, dr_name and dr_head. Most
 * patient-bound messages also add the patient's name, chat id, head, mid, closed and charge flags,
 * plus a numeric type: 1 prescription, 5 recommended purchase, 6 questionnaire, 9 real-time video,
 * 11 recommended check, 13 article. The notify methods take BusEvent objects; setHXNotify hands
 * off to setHXChatCmdNotify when BWApplication.setHXCMDSTart is set, and both drop the event when
 * a chat screen is showing and no patient mid is passed. setNetChang acts only in the activity
 * currently on top, starting NoNetActivity when the connection is lost and closing it with a
 * refresh event when it returns.
 */
package com.elrivia.be.di.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.elrivia.be.BWApplication;
import com.elrivia.be.act.NoNetActivity;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.SendCnDrugResultBean;
import com.elrivia.be.act.question.bean.SendMemberResult;
import com.elrivia.be.act.realvideo.RealVideoBean;
import com.elrivia.be.di.http.model.AllDrugsBean;
import com.elrivia.be.di.http.model.DrugsBean;
import com.elrivia.be.di.http.model.MessageDrugsBean;
import com.elrivia.be.di.http.model.RPMsgBean;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.dialog.CDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.hyphenate.chatui.DemoHelper;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.jpush.NotifyBean;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers and no instance state. On every call it reads the current user from
 * BWApplication and PreferenceUtils, and it reads the BWApplication flags setHXCMDSTart,
 * isInChatActivity and isGo to decide whether dialogs, notifications and the no-network screen
 * appear.
 */
public class ChatUtls {

    public static String TAG = "ChatUtls";
    /**
     * Attribute key for the charge flag. Every prescription, recommendation, questionnaire,
     * article and video message here sets it from its bean, so a receiver reads the same key for
     * all of them.
     */
    public static final String KEY_IS_CHARGE = "is_charge";

    /**
     * 创建一条文字消息
     * @param content
     * @param to  对方环信id
     * @return
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        // Only builds the message; nothing is sent here, so the caller must pass the result to the
        // chat manager. The sender attributes are read at call time, so a nickname or photo change
        // affects only messages created afterwards.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

        // drid, dr_name and dr_head identify the sender; the chat id in to is the only recipient
        // data on these plain messages.
        message.setAttribute("drid",BWApplication.getCurrentUserId());
        String nickName = PreferenceUtils.getInstance().getNickName();
        message.setAttribute("dr_name",nickName);
        String photo = PreferenceUtils.getInstance().getPhoto();
        message.setAttribute("dr_head",photo);

        EMTextMessageBody body = new EMTextMessageBody(content);
        message.addBody(body);
        message.setTo(to);

        return message;
    }

    /**
     * 创建一条语音消息
     * @param filePath
     * @param length
     * @param to 对方环信id
     * @return
     */
    public static EMMessage createVoiceSendMessage(String filePath,int length,String to) {
        // Same sender attributes as the text builder and likewise not sent. The voice body wraps
        // the file at filePath as a file Uri, and length is handed to the body unchanged.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);

        message.setAttribute("drid",BWApplication.getCurrentUserId());
        String nickName = PreferenceUtils.getInstance().getNickName();
        message.setAttribute("dr_name",nickName);
        String photo = PreferenceUtils.getInstance().getPhoto();
        message.setAttribute("dr_head",photo);

        EMVoiceMessageBody body = new EMVoiceMessageBody(Uri.fromFile(new File(filePath)), length);
        message.addBody(body);
        message.setTo(to);
        return message;
    }

    /**
     * 创建一条图片消息
     * @param filePath
     * @param isOriginal
     * @param to 对方环信id
     * @return
     */
    public static EMMessage createImageSendMessage(String filePath, boolean isOriginal,String to) {
        // Builds an image message without sending it, like the other create helpers, with the same
        // three sender attributes.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);

        message.setAttribute("drid",BWApplication.getCurrentUserId());
        String nickName = PreferenceUtils.getInstance().getNickName();
        message.setAttribute("dr_name",nickName);
        String photo = PreferenceUtils.getInstance().getPhoto();
        message.setAttribute("dr_head",photo);

        message.setTo(to);
        // The body points at the local file by Uri, and isOriginal is passed to it unchanged.
        EMImageMessageBody body = new EMImageMessageBody(Uri.fromFile(new File(filePath)));
        // 是否发送原图
         body.setSendOriginalImage(isOriginal);
        message.addBody(body);

        return message;
    }

    /**
     * 发送西药处方详情消息
     * @param data
     * @param bus
     */
    public static void insertHxDrugs(Context context , MessageDrugsBean data, EventBus bus){
        try {
            // The SDK factory sets only a fixed preview text and the recipient; the prescription
            // itself travels in attributes. The status is set to SUCCESS before the send call.
            EMMessage message = EMMessage.createTxtSendMessage("药品", data.getTo());
            message.setChatType(EMMessage.ChatType.Chat);
            message.setStatus(EMMessage.Status.SUCCESS);

            message.setAttribute("drid",BWApplication.getCurrentUserId());
            String dr_name = PreferenceUtils.getInstance().getNickName();
            message.setAttribute("dr_name",dr_name);
            String photo = PreferenceUtils.getInstance().getPhoto();
            message.setAttribute("dr_head",photo);
            


            // Patient name, chat id, head, mid and closed flag are copied from the bean as they
            // are.
            message.setAttribute("hz_name",data.getHzName());
            message.setAttribute("bu_chat_id",data.getBuChatId());
            message.setAttribute("hz_head",data.getHzHead());
            message.setAttribute("mid",data.getMid());
            message.setAttribute("is_closed",data.isIsClosed());

            // type 1 marks a prescription and zx "X" the Western kind. insertHxChinaDrugs uses the
            // same type with "Z", so a receiver must check zx to tell the two apart.
            message.setAttribute("type",1);
            message.setAttribute("zx","X");
            message.setAttribute("medical_id",data.getMedicalId());
            message.setAttribute(KEY_IS_CHARGE,data.isIs_charge());

            //处方详情
            if(!ListUtils.isEmpty(data.getDrugs())){
                // When ListUtils.isEmpty reports the list empty, no drugs attribute is set at all
                // rather than an empty array, so readers must cope with the key being absent.
                // Example: two DrugsBean entries yield a two-element array, each object holding
                // drug_code, drug_name, commoname, standard and qty.
                JSONArray arr = new JSONArray();
                for(DrugsBean e : data.getDrugs()){
                    JSONObject obj = new JSONObject();
                    obj.put("drug_code", e.getDrugCode());
                    obj.put("drug_name", e.getDrugName());
                    obj.put("commoname", e.getCommoname());
                    obj.put("standard", e.getStandard());
                    obj.put("qty", e.getQty());
                    arr.put(obj);
                }
                message.setAttribute("drugs", arr);
            }

            // The send comes before the bus event, so listeners hear of it only after sendMessage
            // returns. If the send throws, the catch skips the post.
            EMClient.getInstance().chatManager().sendMessage(message);
            // A null bus skips the notification. Event id 1 carries the original bean as its data.
            if (bus != null) bus.post(BusEvent.getEvent(1,data));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入中药处方到医患端
     * @param data
     * @param bus
     */
    public static void insertHxChinaDrugs(int formType , SendCnDrugResultBean data, List<ChinaMedicineBean> drugBeanList, EventBus bus){
        try {
            // Mirrors insertHxDrugs for Chinese-medicine prescriptions. The recipient comes from
            // the result bean's member chat id, and the drug entries come from the separate list.
            EMMessage message = EMMessage.createTxtSendMessage("药品", data.getMemberHxId());
            message.setChatType(EMMessage.ChatType.Chat);
            message.setStatus(EMMessage.Status.SUCCESS);

            message.setAttribute("drid",BWApplication.getCurrentUserId());
            String dr_name = PreferenceUtils.getInstance().getNickName();
            message.setAttribute("dr_name",dr_name);
            String photo = PreferenceUtils.getInstance().getPhoto();
            message.setAttribute("dr_head",photo);

            message.setAttribute("hz_name",data.getHzName());
            message.setAttribute("bu_chat_id", data.getBuChatId());
            message.setAttribute("hz_head",data.getHzHead());
            // mid is parsed from the bean's string member id. A non-numeric id throws inside the
            // try, so the message is neither sent nor announced on the bus.
            message.setAttribute("mid",Integer.parseInt(data.getMemberId()));
            message.setAttribute("is_closed",data.isIsClosed());

            message.setAttribute("type",1);
            message.setAttribute("zx", "Z");  //中药是Z，西药是X
            // formType is stored as a string, so 2 becomes "2", unlike the integer type and mid
            // attributes.
            message.setAttribute("form_type", String.valueOf(formType));
            message.setAttribute("medical_id",data.getMedicalId());
            message.setAttribute(KEY_IS_CHARGE,data.isIsCharge());

            //处方详情
            if(!ListUtils.isEmpty(drugBeanList)){
                // Each entry carries only drug_name, qty and dosage_unit. As in the Western
                // variant, an empty list leaves the drugs attribute unset.
                JSONArray arr = new JSONArray();
                for(ChinaMedicineBean e : drugBeanList){
                    JSONObject obj = new JSONObject();
                    obj.put("drug_name", e.getMedicineName());
                    obj.put("qty", e.getQuantity());
                    obj.put("dosage_unit", e.getDosageUnit());
                    arr.put(obj);
                }
                message.setAttribute("drugs", arr);
            }

            EMClient.getInstance().chatManager().sendMessage(message);
            // Posts the same event id 1 as the Western variant, with the result bean as data.
            if (bus != null) bus.post(BusEvent.getEvent(1,data));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送推荐给患者
     * @param context
     */
    public static void sendRecommendMsg(Context context,List<RPMsgBean> arr,List<AllDrugsBean> alldrugs){
        try {
            // One message is built and sent per recipient, and an empty list sends nothing. The
            // try wraps the whole loop, so an exception for one recipient stops every later one,
            // while messages already sent stay sent.
            if(!ListUtils.isEmpty(arr)){
                for(RPMsgBean data : arr)
                {
                    EMMessage message = EMMessage.createTxtSendMessage("推荐购买", data.getMemberHxId());
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.setStatus(EMMessage.Status.SUCCESS);

                    message.setAttribute("drid",BWApplication.getCurrentUserId());
                    String dr_name = PreferenceUtils.getInstance().getNickName();
                    message.setAttribute("dr_name",dr_name);
                    String photo = PreferenceUtils.getInstance().getPhoto();
                    message.setAttribute("dr_head",photo);

                    message.setAttribute("hz_name",data.getHzName());
                    message.setAttribute("bu_chat_id",data.getBuChatId());
                    message.setAttribute("hz_head",data.getHzHead());
                    message.setAttribute("mid",data.getMemberId());
                    message.setAttribute("is_closed",data.isClosed());

                    // type 5 marks a purchase recommendation, and medical_id is always 0 here.
                    message.setAttribute("type",5);
                    message.setAttribute("medical_id",0);
                    message.setAttribute(KEY_IS_CHARGE,data.isCharge());
                    // recommendationId and commodityId come from each recipient's own bean, so
                    // every patient gets their own ids.
                    message.setAttribute("recommendationId",data.getRecommendationId());
                    message.setAttribute("commodityId",data.getCommodityId());

                    //推荐药品详情
                    if(!ListUtils.isEmpty(alldrugs)){
                        // The drug array is rebuilt for every recipient because each drug object
                        // embeds that recipient's commodityId. With two recipients and three
                        // drugs, six JSON objects are built across two arrays.
                        JSONArray arr2 = new JSONArray();
                        for(AllDrugsBean e : alldrugs){
                            JSONObject obj = new JSONObject();
                            obj.put("drug_code", e.getDrugCode());
                            obj.put("drug_name", e.getDrugName());
                            obj.put("commoname", e.getCommonName());
                            obj.put("standard", e.getStandard());
                            obj.put("drugId", e.getDrugId());
                            obj.put("qty", e.getQty());
                            obj.put("commodityId",data.getCommodityId());

                            arr2.put(obj);
                        }
                        message.setAttribute("drugs", arr2);
                    }
                    EMClient.getInstance().chatManager().sendMessage(message);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送推荐检查
     * @param context
     */
    public static void sendRecommendCheckMsg(Context context,List<RPMsgBean> arr,List<AllDrugsBean> alldrugs){
        try {
            if(!ListUtils.isEmpty(arr)){
                for(RPMsgBean data : arr)
                {
                    // Same loop, attributes and failure behaviour as sendRecommendMsg, but with
                    // the check preview text.
                    EMMessage message = EMMessage.createTxtSendMessage("推荐检查", data.getMemberHxId());
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.setStatus(EMMessage.Status.SUCCESS);

                    message.setAttribute("drid",BWApplication.getCurrentUserId());
                    String dr_name = PreferenceUtils.getInstance().getNickName();
                    message.setAttribute("dr_name",dr_name);
                    String photo = PreferenceUtils.getInstance().getPhoto();
                    message.setAttribute("dr_head",photo);

                    message.setAttribute("hz_name",data.getHzName());
                    message.setAttribute("bu_chat_id",data.getBuChatId());
                    message.setAttribute("hz_head",data.getHzHead());
                    message.setAttribute("mid",data.getMemberId());
                    message.setAttribute("is_closed",data.isClosed());

                    // type 11 tells a recommended check apart from the type 5 purchase
                    // recommendation.
                    message.setAttribute("type",11);
                    message.setAttribute("medical_id",0);
                    message.setAttribute(KEY_IS_CHARGE,data.isCharge());
                    message.setAttribute("recommendationId",data.getRecommendationId());
                    message.setAttribute("commodityId",data.getCommodityId());

                    //推荐检查详情
                    if(!ListUtils.isEmpty(alldrugs)){
                        // Entries hold the same fields as in sendRecommendMsg except qty, which is
                        // left out here.
                        JSONArray arr2 = new JSONArray();
                        for(AllDrugsBean e : alldrugs){
                            JSONObject obj = new JSONObject();
                            obj.put("drug_code", e.getDrugCode());
                            obj.put("drug_name", e.getDrugName());
                            obj.put("commoname", e.getCommonName());
                            obj.put("standard", e.getStandard());
                            obj.put("drugId", e.getDrugId());
                            obj.put("commodityId",data.getCommodityId());

                            arr2.put(obj);
                        }
                        message.setAttribute("drugs", arr2);
                    }
                    EMClient.getInstance().chatManager().sendMessage(message);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送随访调查问卷
     * @param context
     */
    public static void sendQuestionMsg(Context context , List<SendMemberResult> arr){
        try {
            if(!ListUtils.isEmpty(arr)){
                for(SendMemberResult data : arr)
                {
                    // Sends one questionnaire message per recipient, with no drug array. As in the
                    // recommendation senders, the loop stops at the first exception.
                    EMMessage message = EMMessage.createTxtSendMessage("调查问卷", data.getMemberHxId());
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.setStatus(EMMessage.Status.SUCCESS);

                    message.setAttribute("drid",BWApplication.getCurrentUserId());
                    String dr_name = PreferenceUtils.getInstance().getNickName();
                    message.setAttribute("dr_name",dr_name);
                    String photo = PreferenceUtils.getInstance().getPhoto();
                    message.setAttribute("dr_head",photo);

                    message.setAttribute("hz_name",data.getHzName());
                    message.setAttribute("bu_chat_id",data.getBuChatId());
                    message.setAttribute("hz_head",data.getHzHead());
                    message.setAttribute("mid",data.getMemberId());
                    message.setAttribute("is_closed",data.isIsClosed());

                    message.setAttribute("type",6);
                    message.setAttribute("medical_id",0);
                    message.setAttribute(KEY_IS_CHARGE,data.isIsCharge());
                    // The four questionnaire values are taken from each recipient's bean.
                    message.setAttribute("questionnairePublishId", data.getQuestionnairePublishId());
                    message.setAttribute("questionnaireId",data.getQuestionnaireId());
                    message.setAttribute("questionnaireName",data.getQuestionnaireName());
                    message.setAttribute("questionnaireStatus",data.getQuestionnaireStatus());

                    EMClient.getInstance().chatManager().sendMessage(message);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送文章消息到医患端
     * @param x
     * @param id
     * @param title
     * @param type
     * @param newsType
     */
    public static void sendArticleMsg(XhMessageStatus x, String id, String title, String type, String newsType){
        try {
            // Sends to a single patient, identified by x's chat user id. Unlike the other patient
            // messages, it sets no medical_id.
            EMMessage message = EMMessage.createTxtSendMessage("科普推送", x.getHzHxUserid());
            message.setChatType(EMMessage.ChatType.Chat);
            message.setStatus(EMMessage.Status.SUCCESS);

            message.setAttribute("drid",BWApplication.getCurrentUserId());
            String dr_name = PreferenceUtils.getInstance().getNickName();
            message.setAttribute("dr_name",dr_name);
            String photo = PreferenceUtils.getInstance().getPhoto();
            message.setAttribute("dr_head",photo);

            message.setAttribute("hz_name",x.getHz_name());
            message.setAttribute("bu_chat_id",x.getBu_chat_id());
            message.setAttribute("hz_head",x.getHz_head());
            message.setAttribute("mid",x.getMid());
            message.setAttribute("is_closed",x.isIsClosed());
            // type 13 marks an article push, and its details go in the articleInfo object rather
            // than a drugs array.
            message.setAttribute("type",13);
            message.setAttribute(KEY_IS_CHARGE, x.isIs_charge());

            //文章信息
            JSONObject obj = new JSONObject();
            // The four strings are stored as given. org.json's put removes the key for a null
            // value, so a null argument leaves that key out of articleInfo.
            obj.put("id", id);
            obj.put("title", title);
            obj.put("type", type);
            obj.put("newsType", newsType);
            message.setAttribute("articleInfo", obj);

            EMClient.getInstance().chatManager().sendMessage(message);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送实时视频消息到患者端
     * @param context
     */
    public static void sendRealVideoCallMsg(Context context, List<RealVideoBean> arr){
        // Builds one type 9 video message per entry, the same as the single-bean overload below.
        // An exception for any entry ends the loop.
        try {
            if(!ListUtils.isEmpty(arr)){
                for(RealVideoBean data : arr)
                {
                    EMMessage message = EMMessage.createTxtSendMessage("实时视频", data.getMemberHxId());
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.setStatus(EMMessage.Status.SUCCESS);

                    message.setAttribute("drid",BWApplication.getCurrentUserId());
                    String dr_name = PreferenceUtils.getInstance().getNickName();
                    message.setAttribute("dr_name",dr_name);
                    String photo = PreferenceUtils.getInstance().getPhoto();
                    message.setAttribute("dr_head",photo);

                    message.setAttribute("hz_name",data.getHzName());
                    message.setAttribute("bu_chat_id",data.getBuChatId());
                    message.setAttribute("hz_head",data.getHzHead());
                    message.setAttribute("mid",data.getMemberId());
                    message.setAttribute("is_closed",data.isIsClosed());

                    message.setAttribute("type",9);
                    message.setAttribute("medical_id",0);
                    message.setAttribute(KEY_IS_CHARGE,data.isIsCharge());

                    // getRealVideoInfo is read once for each of the five fields, so it must be
                    // non-null. Otherwise the exception aborts this entry and every later one.
                    JSONObject obj = new JSONObject();
                    obj.put("status", data.getRealVideoInfo().getStatus());
                    obj.put("fee", data.getRealVideoInfo().getFee());
                    obj.put("appTime", data.getRealVideoInfo().getAppTime());
                    obj.put("orderId", data.getRealVideoInfo().getOrderId());
                    obj.put("reqId", data.getRealVideoInfo().getReqId());

                    message.setAttribute("realVideoInfo", obj);
                    EMClient.getInstance().chatManager().sendMessage(message);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 发送实时视频消息到患者端
     * @param data
     */
    public static void sendRealVideoCallMsg(RealVideoBean data){
        try {
            // A null bean sends nothing; otherwise the message matches one pass of the list
            // overload.
            if(data != null)
            {
                EMMessage message = EMMessage.createTxtSendMessage("实时视频", data.getMemberHxId());
                message.setChatType(EMMessage.ChatType.Chat);
                message.setStatus(EMMessage.Status.SUCCESS);

                message.setAttribute("drid",BWApplication.getCurrentUserId());
                String dr_name = PreferenceUtils.getInstance().getNickName();
                message.setAttribute("dr_name",dr_name);
                String photo = PreferenceUtils.getInstance().getPhoto();
                message.setAttribute("dr_head",photo);

                message.setAttribute("hz_name",data.getHzName());
                message.setAttribute("bu_chat_id",data.getBuChatId());
                message.setAttribute("hz_head",data.getHzHead());
                message.setAttribute("mid",data.getMemberId());
                message.setAttribute("is_closed",data.isIsClosed());

                message.setAttribute("type",9);
                message.setAttribute("medical_id",0);
                message.setAttribute(KEY_IS_CHARGE,data.isIsCharge());

                JSONObject obj = new JSONObject();
                obj.put("status", data.getRealVideoInfo().getStatus());
                obj.put("fee", data.getRealVideoInfo().getFee());
                obj.put("appTime", data.getRealVideoInfo().getAppTime());
                obj.put("orderId", data.getRealVideoInfo().getOrderId());
                obj.put("reqId", data.getRealVideoInfo().getReqId());

                message.setAttribute("realVideoInfo", obj);
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 视频异常中断，主动发消息到医患端
     * @param orderId
     * @param to  对方环信id
     */
    public static void sendReCallVideoCallMsg(String orderId,String to) {
        try {

            // The visible text tells the patient the video was cut off. Besides the sender fields,
            // orderId is the only attribute; no type or patient fields are set.
            EMMessage message = EMMessage.createTxtSendMessage("视频意外中断，点击再次进入视频", to);
            message.setChatType(EMMessage.ChatType.Chat);
            message.setStatus(EMMessage.Status.SUCCESS);

            message.setAttribute("drid",BWApplication.getCurrentUserId());
            String dr_name = PreferenceUtils.getInstance().getNickName();
            message.setAttribute("dr_name",dr_name);
            String photo = PreferenceUtils.getInstance().getPhoto();
            message.setAttribute("dr_head",photo);
            message.setAttribute("orderId",orderId);
            EMClient.getInstance().chatManager().sendMessage(message);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setMsgReaded(String messageId){
    }



    /**
     * 环信回调
     * @param event 通知消息
     * @param currentMid  当前聊天界面的患者mid  为-1 代表不在chatActivity
     * @param activity 当前activityd对象
     */
    public static void setHXNotify(BusEvent event, Activity activity, int currentMid){
        // When this flag is set, the whole event goes to setHXChatCmdNotify, which repeats the
        // suppression checks itself. The check comes before the null test, so a null event is also
        // passed on.
        if(BWApplication.setHXCMDSTart){
            //如果是环信cmd消息
            setHXChatCmdNotify(event, activity, currentMid);
            return ;
        }


        if(event == null)
            return ;



        // With currentMid == -1 the caller is not an open chat, yet the event is still dropped if
        // a chat screen is showing: the caller is ChatActivity, the top activity is ChatActivity,
        // or BWApplication.isInChatActivity is set.
        if(activity.getClass().getSimpleName().equals("ChatActivity") && currentMid == -1 )
            return;

        if(currentMid == -1 && EasyUtils.getTopActivityName(activity).equals(ChatActivity.class.getName()) &&
                !TextUtils.isEmpty(EasyUtils.getTopActivityName(activity)))
            return ;

        if(currentMid == -1 && BWApplication.isInChatActivity)
            return ;

        // Only HX_PUSH_NOTIFY events are handled; any other id does nothing.
        if(event.id == EventBusId.HX_PUSH_NOTIFY) //环信消息
        {
            // Only NotifyBean payloads are handled here; any other data type does nothing.
            if(event.data != null && event.data instanceof NotifyBean){
                final NotifyBean notifyBean = (NotifyBean) event.data;
                String action = notifyBean.getAction();
                final String notifyText = notifyBean.getNotifyText();
                boolean showNotify = false;
                // Exactly two actions can raise the dialog; every other action leaves showNotify
                // false.
                switch(action){
                    case "ACTION_NO_REPLY_FOR_LONG_TIME": //患者回复超时未回复
                    case "ACTION_INVITATION_TO_BUY_MEDICINE"://邀请购买药品
                        showNotify = true;
                }

                // enterR drops the dialog when the notice is about the patient already open. With
                // currentMid 42, a bean mid of 42 shows nothing while a bean mid of 7 shows the
                // dialog; currentMid -1 or 0 never matches.
                boolean enterR = true;
                //如果是当前患者发来的消息则不需要弹出提示，不是则需要弹出提示
                if( currentMid > 0 && currentMid == notifyBean.getMid() )
                    enterR = false;


                if(showNotify && enterR){
                    // Confirm opens ChatActivity for the notified patient with chatType 1 and
                    // EXTRA_Chat_Get set; the cancel handler is empty.
                    CDialog.getInstance(activity).setHasTittle(true)
                            .setTitle("重要提醒")
                            .setMessage(notifyText)
                            .setPositive("确定", new CDialog.PopDialogListener() {
								@Override
								public void onPopDialogButtonClick(int which) {
									Intent intent = new Intent(activity, ChatActivity.class);
									intent.putExtra("hz_mid",notifyBean.getMid());
									intent.putExtra("chatType",1);
									intent.putExtra("EXTRA_Chat_Get",true);

									activity.startActivity(intent);
								}
							}).setNegative("取消", new CDialog.PopDialogListener() {
								@Override
								public void onPopDialogButtonClick(int which) {

								}
							}).show();
                }
            }
        }

    }

    /**
     * 环信回调
     * @param event 通知消息
     * @param currentHzMid  当前聊天界面的患者mid  为-1 代表不在chatActivity
     * @param activity 当前activityd对象
     */
    public static void setHXChatCmdNotify(BusEvent event, Activity activity, int currentHzMid){
        // Same null and chat-screen checks as setHXNotify, but here the payload is the raw
        // EMMessage.
        if(event == null)
            return ;



        if(activity.getClass().getSimpleName().equals("ChatActivity") && currentHzMid == -1 )
            return;

        if(currentHzMid == -1 && EasyUtils.getTopActivityName(activity).equals(ChatActivity.class.getName()) &&
                !TextUtils.isEmpty(EasyUtils.getTopActivityName(activity)))
            return ;

        if(currentHzMid == -1 && BWApplication.isInChatActivity)
            return ;

        if(event.id == EventBusId.HX_PUSH_NOTIFY) //环信消息
        {
            // Only EMMessage payloads pass. The body is then cast to EMCmdMessageBody, so the
            // message must be a command message or the cast throws.
            if(event.data != null && event.data instanceof EMMessage){
                final EMMessage message = (EMMessage) event.data;

                String action = ((EMCmdMessageBody) message.getBody()).action();
                EMLog.d("setHXNotify", "onMessageReceived id : " + message.getMsgId());

                // hzMId stays 0 and notifyText stays empty when the ext map has no entries. When
                // StringUtil.isEmpty reports the mid value empty, hzMId is also 0; otherwise the
                // value is parsed as an integer.
                int hzMId = 0;//患者id
                String notifyText = "";
                Map<String,Object> msgExt = message.ext();

                if(!msgExt.isEmpty()){
                    notifyText = FunctionHelper.getValueByKeyFromMap(msgExt,"notifyText");
                    hzMId = StringUtil.isEmpty(FunctionHelper
                            .getValueByKeyFromMap(msgExt,"mid")) ? 0:Integer.parseInt(FunctionHelper
                            .getValueByKeyFromMap(msgExt,"mid"));
                }
                boolean showNotify = false;
                // The two dialog actions set showNotify and then fall through into the shared
                // notifyXHJK call, so they get both a system notification and a dialog. The other
                // five listed actions get only the notification, and any unlisted action gets
                // neither.
                switch(action){
                    case "ACTION_INVITATION_TO_BUY_MEDICINE"://邀请购买药品
                    case "ACTION_NO_REPLY_FOR_LONG_TIME": //患者回复超时未回复
                        showNotify = true;
                    case "ACTION_PATIENT_JOIN": //患者加入
                    case "ACTION_PATIENT_NEWCHAT"://患者新的一段时间有发消息
                    case "ACTION_PRE_ORDER_APP"://预结单申请提醒
                    case "ACTION_PRE_ORDER_PAID"://预结单支付成功
                    case "ACTION_LESSBUY_NOTIFY"://用药不足提醒
                        //发送通知
                        DemoHelper.getInstance().getNotifier().notifyXHJK(message,false);
                }
                //如果是当前患者发来的消息则不需要弹出提示，不是则需要弹出提示
                if( currentHzMid > 0 && currentHzMid == hzMId)
                    showNotify = false;


                // The notification was already posted above whatever the patient check found;
                // matching the open patient suppresses only the dialog. Example: currentHzMid 42
                // and an ext mid of "42" give a notification but no dialog.
                if(showNotify){
                    final String finalContent = notifyText;
                    CDialog.getInstance(activity).setHasTittle(true)
                            .setTitle("重要提醒")
                            .setMessage(finalContent)
                            .setPositive("确定", new CDialog.PopDialogListener() {
                                @Override
                                public void onPopDialogButtonClick(int which) {
                                    // The handler re-reads mid from the message ext instead of
                                    // reusing hzMId. It passes the sender's chat id as userId,
                                    // with fixed empty, zero and false values for name, chat id,
                                    // head and closed state.
                                    Intent intent = new Intent(activity, ChatActivity.class);
                                    intent.putExtra("userId", message.getFrom());
                                    intent.putExtra("chatType", 1);
                                    Map<String,Object> msgExt = message.ext();
                                    if(!msgExt.isEmpty()){
                                        int hzMId = StringUtil.isEmpty(FunctionHelper
                                                .getValueByKeyFromMap(msgExt,"mid")) ? 0:Integer.parseInt(FunctionHelper
                                                .getValueByKeyFromMap(msgExt,"mid"));
                                        boolean closed = false;
                                        intent.putExtra("EXTRA_Chat_Get",true);
                                        intent.putExtra("userName", "");
                                        intent.putExtra("bu_chat_id", 0);
                                        intent.putExtra("hz_head", "");
                                        intent.putExtra("hz_mid", hzMId);
                                        intent.putExtra("is_closed", closed);
                                        activity.startActivity(intent);
                                    }
                                }
                            }).setNegative("取消", new CDialog.PopDialogListener() {
                        @Override
                        public void onPopDialogButtonClick(int which) {

                        }
                    }).show();
                }


            }
        }
    }

    /**
     * 关闭时app在后台运行
     * @param message
     */
    public static void setHXAppRunningBackgrooudNotify(EMMessage message){
        // Background path with no activity checks and no dialog. The same seven actions as the
        // command variant post a system notification, and any other action is ignored. The body
        // cast requires a command message.
        if(message == null)
            return ;

        String action = ((EMCmdMessageBody) message.getBody()).action();
        EMLog.d("setHXNotify", "onMessageReceived id : " + message.getMsgId());

        switch(action){
            case "ACTION_INVITATION_TO_BUY_MEDICINE"://邀请购买药品
            case "ACTION_NO_REPLY_FOR_LONG_TIME": //患者回复超时未回复
            case "ACTION_PATIENT_JOIN": //患者加入
            case "ACTION_PATIENT_NEWCHAT"://患者新的一段时间有发消息
            case "ACTION_PRE_ORDER_APP"://预结单申请提醒
            case "ACTION_PRE_ORDER_PAID"://预结单支付成功
            case "ACTION_LESSBUY_NOTIFY"://用药不足提醒
                //发送通知
                DemoHelper.getInstance().getNotifier().notifyXHJK(message,false);
        }

    }

    /**
     * Starts NoNetActivity only while BWApplication.isGo is true. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it, which Android otherwise refuses.
     */
    public static void startNoNetActivity(Context app){
        if(BWApplication.isGo)
            app.startActivity(new Intent(app, NoNetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

	/**
	 * 网络处理
	 * @param event
	 * @param activity
	 */
	public static void setNetChang(BusEvent event, Activity activity) {
		if(event == null)
			return ;

		//本Activity没跳转其它则处理
		if(EasyUtils.getTopActivityName(activity).equals( activity.getClass().getName()) && event.id == EventBusId.Jude_Net)
		{
			// Only Jude_Net events are handled, and only by the activity currently on top, so several
			// subscribed screens do not all react. Null data is treated as disconnected, and data
			// of other types is ignored.
			if(event.data != null)
			{
				// The enclosing check already requires the caller to be the top activity, so the
				// NoNetActivity test below passes only when the caller is NoNetActivity itself.
				// Any other top screen does nothing on reconnect and starts NoNetActivity on
				// disconnect.
				if(event.data instanceof NetworkInfo){
					if(((NetworkInfo)event.data).isConnected()){
						if(EasyUtils.getTopActivityName(activity).equals(NoNetActivity.class.getName())){
							// Set_Data_Refesh is posted before NoNetActivity is finished.
							EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Set_Data_Refesh));
							BWApplication.getInstance().killNoNetActivity();
		                }
					}else{
						startNoNetActivity(activity);
					}
				}else if(event.data instanceof Boolean){
					if((Boolean)event.data){
						if(EasyUtils.getTopActivityName(activity).equals(NoNetActivity.class.getName())){
							EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Set_Data_Refesh));
							BWApplication.getInstance().killNoNetActivity();
		                }
					}else{
						startNoNetActivity(activity);
					}
				}
			}else{
				// startNoNetActivity still depends on BWApplication.isGo, so while that flag is
				// false no screen appears in any disconnect case.
				startNoNetActivity(activity);
			}

		}

	}
}
