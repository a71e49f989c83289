package com.elrivia.be.presenter.api;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.AlertData;
import com.elrivia.be.presenter.data.IndexInfoData;
import com.elrivia.be.presenter.data.MessageData;
import com.elrivia.be.presenter.data.NoticeData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the "Msg/" endpoints. Each call returns "Request Success" or a user-facing message, and
 * leaves parsed results in fields read through the getters. A later call that writes the same
 * field overwrites the earlier result.
 */
public class MessageApi extends BaseApi {

    private static final String CONTROLLER = "Msg/";
    /**
     * Shared by every request method. It keeps its old value when a call returns before parsing,
     * such as with no network or unparseable text.
     */
    private int mResponseCode = 200;
    /**
     * Shared by MsgListGet and NoticeListGet, so it describes whichever list was loaded last.
     */
    private boolean hasNextPage = false;
    private List<MessageData> msgList = new ArrayList();
    private List<NoticeData> noticeList = new ArrayList();


    private NoticeData noticeData;
    private boolean dataBoolean;
    private IndexInfoData indexInfoData;
    private AlertData alertData;

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public List<MessageData> getMsgList() {
        return msgList;

    }

    /**
     * A null type is sent as the text "null", because of the "" + type concatenation.
     */
    public String MsgListGet(String type, int pageIndex) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("MsgList");

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("load_type", "" + type));
        params.add(new BasicNameValuePair("pagesize", 20 + ""));
        params.add(new BasicNameValuePair("pageindex", pageIndex + ""));

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);
        // Cleared before parsing, so after any failure the list is empty or holds only the items
        // parsed before the error.
        msgList.clear();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt gives 0 when "retcode" is missing, so such a response takes the success
            // branch.
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object array element makes jsonData null. The next call then
                        // throws and the outer catch returns "解析异常", leaving msgList partly
                        // filled.
                        JSONObject jsonData = jsonArray.optJSONObject(i);
                        MessageData data = new MessageData();
                        data.setMid(jsonData.optString("mid"));
                        data.setMsgId(jsonData.optString("msg_id"));
                        data.setContent(jsonData.optString("content"));
                        data.setName(jsonData.optString("name"));
                        data.setLogo(jsonData.optString("logo"));
                        data.setCreatetime(jsonData.optString("create_time"));
                        data.setMsgType(jsonData.optInt("msg_type"));
                        data.setUnread(jsonData.optBoolean("unread"));
                        data.setMsgSource(jsonData.optInt("msg_source"));
                        data.setStatus(jsonData.optInt("status"));
                        msgList.add(data);
                    }
                }
                // A missing "pageInfo" makes pageInfo null and throws here. The catch then leaves
                // hasNextPage at its previous value while the call still reports success.
                try {
                    JSONObject pageInfo = json.optJSONObject("pageInfo");
                    // A full page means more may follow. For example, pagesize 20 with 20 items
                    // gives true, and 13 items gives false. The server's pagesize is compared, not
                    // the 20 that was sent.
                    hasNextPage = pageInfo.optInt("pagesize") == msgList.size();
                } catch (Exception e) {
                    //do noting
                }
                // Callers treat this exact string as the success marker, so changing it breaks the
                // comparisons.
                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    public List<NoticeData> getNoticeList() {
        return noticeList;
    }

    public String NoticeListGet(int pageIndex) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("NoticeList");

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("pagesize", 20 + ""));
        params.add(new BasicNameValuePair("pageindex", pageIndex + ""));

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);
        // Cleared before parsing for the same reason as msgList, so a failed call leaves this list
        // empty or partial.
        noticeList.clear();
        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonData = jsonArray.optJSONObject(i);
                        NoticeData data = new NoticeData();
                        data.setPkid(jsonData.optString("id"));
                        data.setTitle(jsonData.optString("title"));
                        data.setContent(jsonData.optString("content"));
                        data.setCreatetime(jsonData.optString("createtime"));
                        data.setUnread(jsonData.optBoolean("unread"));
                        noticeList.add(data);
                    }
                }
                try {
                    JSONObject pageInfo = json.optJSONObject("pageInfo");
                    // Shares hasNextPage with MsgListGet. Read it right after this call, before
                    // another list request changes it.
                    hasNextPage = pageInfo.optInt("pagesize") == noticeList.size();
                } catch (Exception e) {
                    //do noting
                }
                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    public NoticeData getNoticeData() {
        return noticeData;
    }

    public String NoticeDetailGet(String id) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("NoticeDetail");

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("id", id + ""));


        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");

            if (mResponseCode == 0) {
                // If "data" is missing, jsonData is null. noticeData is then already replaced by
                // an empty NoticeData when the next setter throws.
                JSONObject jsonData = json.optJSONObject("data");

                noticeData = new NoticeData();
                noticeData.setPkid(jsonData.optString("id"));
                noticeData.setTitle(jsonData.optString("title"));
                noticeData.setContent(jsonData.optString("content"));
                noticeData.setCreatetime(jsonData.optString("createtime"));
                noticeData.setUnread(jsonData.optBoolean("unread"));

                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    public boolean getDataBoolean() {
        return dataBoolean;
    }

    /**
     * Writes the same dataBoolean field as IndexUnreadGet, so read getDataBoolean before calling
     * either one again.
     */
    public String unreadForOrderGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("unreadForOrder");

        List<BasicNameValuePair> params = new LinkedList<>();

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                // optBoolean gives false when "data" is missing or not a boolean.
                dataBoolean = json.optBoolean("data");

                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    public String IndexUnreadGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("IndexUnread");

        List<BasicNameValuePair> params = new LinkedList<>();

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);
        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                // Overwrites the value stored by unreadForOrderGet.
                dataBoolean = json.optBoolean("data");

                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }

    }

    public IndexInfoData getIndexInfoData() {
        return indexInfoData;
    }

    public String IndexInfoGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("IndexInfo");

        List<BasicNameValuePair> params = new LinkedList<>();

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                JSONObject data = json.optJSONObject("data");
                indexInfoData = new IndexInfoData();

                // is_sign is kept on indexInfoData and also persisted through PreferenceUtils, so
                // both copies take the same value from one response.
                indexInfoData.setSign(data.optBoolean("is_sign"));

                // Persisted before the drinfo block, so the flag is saved even if reading the
                // doctor fields fails later.
                PreferenceUtils.getInstance().saveIsSign(data.optBoolean("is_sign"));

                indexInfoData.setPatientNum(data.optInt("patientNum"));
                indexInfoData.setOrderUnread(data.optBoolean("orderUnread"));
                indexInfoData.setIndexUnread(data.optBoolean("indexUnread"));
                indexInfoData.setEvaluateNum(data.optInt("evaluateNum"));

                JSONObject drinfo = data.optJSONObject("drinfo");
                // Without "drinfo", the doctor data on indexInfoData stays unset and the stored
                // user data is left untouched.
                if (drinfo != null) {

                    // Updates the application-wide UserData object in place. indexInfoData then
                    // refers to that same object rather than a separate copy.
                    UserData userData = BWApplication.getInstance().getUserData();

                    // The nickname and photo are persisted before the in-memory fields. An
                    // exception partway through the setters therefore leaves the preferences
                    // updated but userData partly changed.
                    PreferenceUtils.getInstance().saveNickname(drinfo.optString("Name") + "");
                    PreferenceUtils.getInstance().savePhoto(drinfo.optString("Head"));

                    userData.setUserObjId(drinfo.optString("Pkid"));
                    userData.setName(drinfo.optString("Name"));
                    userData.setHead(drinfo.optString("Head") + "");
                    userData.setTitle(drinfo.optString("Title") + "");
                    userData.setHispitalId(drinfo.optString("HispitalId") + "");
                    userData.setHospitalName(drinfo.optString("HospitalName") + "");
                    userData.setGender(drinfo.optString("Gender") + "");
                    userData.setCustName(drinfo.optString("CustName") + "");
                    userData.setRemark(drinfo.optString("Remark") + "");
                    userData.setIntroduction(drinfo.optString("Introduction") + "");
                    userData.setAuth_Status(drinfo.optInt("Auth_Status"));
                    userData.setQrcode(drinfo.optString("qrcode") + "");
                    userData.setQrcode2(drinfo.optString("qrcode2") + "");
                    userData.setQrcode3(drinfo.optString("qrcode3") + "");
                    userData.setInvite_code(drinfo.optString("invite_code") + "");
                    userData.setIdt_auth_status(drinfo.optInt("idt_auth_status"));
                    indexInfoData.setDoctorData(userData);
                }

                return "Request Success";
            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }

    }

    public AlertData getAlertData() {
        return alertData;
    }

    public String PharmacyApplyAlertGet(String mid) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("PharmacyApplyAlert");

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("mid", mid + ""));


        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");

            if (mResponseCode == 0) {
                // A missing "data" makes jsonData null. The outer catch then reports "解析异常", after
                // alertData has already been replaced by an empty object.
                JSONObject jsonData = json.optJSONObject("data");

                alertData = new AlertData();
                alertData.setAlert(jsonData.optBoolean("is_alert"));
                alertData.setContent(jsonData.optString("content"));
                alertData.setRecordId(jsonData.optString("record_id"));

                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }


    }

    /**
     * Replaces alertData with an object holding only mid and member_name. Fields from
     * PharmacyApplyAlertGet are no longer available afterwards.
     */
    public String ConfirmPharmacyAppAlertGet(String recordId) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("ConfirmPharmacyAppAlert");

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("record_id", recordId + ""));

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");

            if (mResponseCode == 0) {
                JSONObject jsonData = json.optJSONObject("data");
                alertData = new AlertData();
                alertData.setMid(jsonData.optString("mid"));
                alertData.setMember_name(jsonData.optString("member_name"));
                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * On success this returns the AlertData itself, and otherwise a String message. Callers must
     * check the runtime type instead of comparing with "Request Success".
     */
    public Object NoReplyChatAlertGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("NoReplyChatAlert");

        List<BasicNameValuePair> params = new LinkedList<>();

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");

            if (mResponseCode == 0) {
                JSONObject jsonData = json.optJSONObject("data");

                alertData = new AlertData();
                alertData.setAlert(jsonData.optBoolean("is_alert"));
                alertData.setContent(jsonData.optString("content"));
                alertData.setRecordId(jsonData.optString("record_id"));
                alertData.setMid(jsonData.optString("mid"));
                // msg_id and msg_source are read as ints here, while MessageData reads msg_id as a
                // string.
                alertData.setMsg_id(jsonData.optInt("msg_id"));
                alertData.setMsg_source(jsonData.optInt("msg_source"));
                return alertData;

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }


    }

    /**
     * Sends record_id to the same "ConfirmPharmacyAppAlert" action as ConfirmPharmacyAppAlertGet.
     * It also overwrites alertData with only mid and member_name.
     */
    public String ConfirmNoReplyAlertGet(String recordId) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER).append("ConfirmPharmacyAppAlert");

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("record_id", recordId + ""));

        String jsonStr = BaseHttpUtils.httpGet(url.toString(), params);

        try {
            JSONObject json = new JSONObject(jsonStr);
            mResponseCode = json.optInt("retcode");

            if (mResponseCode == 0) {
                JSONObject jsonData = json.optJSONObject("data");
                alertData = new AlertData();
                alertData.setMid(jsonData.optString("mid"));
                alertData.setMember_name(jsonData.optString("member_name"));
                return "Request Success";

            } else {
                if (!StringUtil.isEmpty(json.optString("retmsg"))) {
                    return json.optString("retmsg");
                } else {
                    return "请求失败,错误码:" + mResponseCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

}
