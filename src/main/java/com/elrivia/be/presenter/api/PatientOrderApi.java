/*
 * Wraps the patient appointment endpoints under "PatientOrder/": paging the list, counting by
 * status, loading one appointment, calling the patient, and reviewing or closing an appointment.
 * List and detail replies both pass through parsePreOrder, which maps every field except pkid.
 * Each caller then sets pkid itself: to the appointment id for list rows, and to the patient's mid
 * for the detail. Four methods return a status string and leave their results in fields.
 * checkVisitPost and closeVisitGet instead return the whole PinHuoResponse, so the caller can read
 * its retcode and data, or a String when something failed.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.PreOrderData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者预约（电话、线下、视频）的接口（"PatientOrder/"）。请求成功返回 "Request Success"，否则返回
 * retmsg 或错误码，解析失败返回 "解析异常"；结果存在字段里，由 getter 读取。
 * 预约项的字段：pkid, mid, name, head, gender, age, mobile, pre_type, status, pre_date,
 * expect_date, createtime, close_time, closing_reason, disease_desc, location, files(图片 URL 数组),
 * medical_id, zx, hz_hx_userid, video_duration, patient_is_deleted
 */
public class PatientOrderApi extends BaseApi {

    private static final String CONTROLLER = "PatientOrder/";
    /**
     * Holds the last retcode. errorOf reads it, and responseOf also updates it from the parsed
     * PinHuoResponse.
     */
    private int mResponseCode = 200;
    /** appCountGet 的 data：{success_num, pend_num, fail_num} */
    private String dataContent = "";
    /**
     * Replaced only when a detail reply parses fully; a failure leaves the earlier appointment in
     * place.
     */
    private PreOrderData preOrderData;
    private List<PreOrderData> preOrderList = new ArrayList<PreOrderData>();

    public String getDataContent() {
        return dataContent;
    }

    public PreOrderData getPreOrderData() {
        return preOrderData;
    }

    /**
     * Returns the field itself, which the next orderAppsGet clears and refills.
     */
    public List<PreOrderData> getPreOrderList() {
        return preOrderList;
    }

    /**
     * 预约列表（分页，每页 20）
     *
     * @param type      预约类型 2 电话，3 线下，4 视频
     * @param status    状态筛选
     * @param pageindex 页码
     */
    public String orderAppsGet(int type, int status, int pageindex) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("pre_type", "" + type));
        params.add(new BasicNameValuePair("status", "" + status));
        params.add(new BasicNameValuePair("pageindex", "" + pageindex));
        // The page size is fixed at 20 here, and this class keeps no next-page flag for
        // appointments.
        params.add(new BasicNameValuePair("pagesize", "20"));
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "orderApps", params);
        // Cleared before parsing, so a failed page leaves no rows from the previous page.
        preOrderList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.optJSONObject(i);
                        // parsePreOrder leaves pkid unset, so the following line is what gives
                        // each row its id.
                        PreOrderData data = parsePreOrder(item);
                        // 列表项的 pkid 是预约单 id（详情页以它为 itemId）
                        data.setPkid(item.optString("pkid"));
                        preOrderList.add(data);
                    }
                }
                return "Request Success";
            }
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 各状态的预约数：data = {success_num, pend_num, fail_num}
     *
     * @param type 预约类型 2 电话，3 线下，4 视频
     */
    public String appCountGet(int type) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("pre_type", "" + type));
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "appCount", params);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                // The counts object is kept as raw JSON text in dataContent. success_num, pend_num
                // and fail_num are parsed by whoever reads it.
                dataContent = jsonObject.optString("data");
                return "Request Success";
            }
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 预约详情
     *
     * @param id 预约单 id
     */
    public String preOrderDetailGet(String id) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "preOrderDetail", params);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                // A success reply without a data object passes null to parsePreOrder, which
                // throws. The catch then returns "解析异常" and preOrderData stays unchanged.
                preOrderData = parsePreOrder(data);
                // 详情页已持有预约单 id，pkid 用作患者 id（聊天、开处方、患者详情）
                preOrderData.setPkid(data.optString("mid"));
                return "Request Success";
            }
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 呼叫患者（电话预约），发送 {id, mobile}
     */
    public String exhalePost(String mobile, String id) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is checked only for retcode and retmsg; nothing is stored apart from
        // mResponseCode.
        String result = BaseHttpUtils.httpPost(ConstData.GENERAL_URL + CONTROLLER + "exhale", obj.toString());
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            }
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 审核预约（接受或拒绝）
     *
     * @param json {appid, pre_type, is_check, reason, pre_date, location}
     * @return 整个响应（PinHuoResponse），出错时为提示文字
     */
    public Object checkVisitPost(String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        // The review JSON is posted unchanged. A non-zero retcode still comes back as the response
        // object, not as an error string, so the caller has to check getRetcode.
        String result = BaseHttpUtils.httpPost(ConstData.GENERAL_URL + CONTROLLER + "checkVisit", json);
        return responseOf(result);
    }

    /**
     * 结束预约
     *
     * @param id 预约单 id
     * @return 整个响应（PinHuoResponse），出错时为提示文字
     */
    public Object closeVisitGet(String id) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        // Closing uses a GET with the id as a query parameter and reports through responseOf, like
        // checkVisitPost.
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "closeVisit", params);
        return responseOf(result);
    }

    /**
     * Returns either a PinHuoResponse or a String, so callers must check the type before casting.
     * Gson gives null for an empty body, which is reported as "解析异常", the same as malformed JSON.
     */
    private Object responseOf(String result) {
        try {
            PinHuoResponse<Object> response = new Gson().fromJson(result,
                    new TypeToken<PinHuoResponse<Object>>() {
                    }.getType());
            if (response == null) {
                return "解析异常";
            }
            mResponseCode = response.getRetcode();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Builds a PreOrderData from one appointment object without setting pkid. Absent text fields
     * become "", absent numbers 0 and an absent flag false. A null item throws on the first
     * optString.
     */
    private PreOrderData parsePreOrder(JSONObject item) {
        PreOrderData data = new PreOrderData();
        data.setName(item.optString("name"));
        data.setHead(item.optString("head"));
        data.setGender(item.optString("gender"));
        data.setAge(item.optInt("age"));
        data.setMobile(item.optString("mobile"));
        data.setPreType(item.optInt("pre_type"));
        data.setStatus(item.optInt("status"));
        data.setPreDate(item.optString("pre_date"));
        data.setExpectDate(item.optString("expect_date"));
        data.setCreateTime(item.optString("createtime"));
        data.setCloseTime(item.optString("close_time"));
        data.setClosingReson(item.optString("closing_reason"));
        data.setDiseaseDesc(item.optString("disease_desc"));
        data.setLocation(item.optString("location"));
        data.setMedicalId(item.optString("medical_id"));
        data.setZx(item.optString("zx"));
        data.setHz_hx_userid(item.optString("hz_hx_userid"));
        data.setVideo_duration(item.optInt("video_duration"));
        data.setPatient_is_deleted(item.optBoolean("patient_is_deleted"));
        // The file list is always set, and is empty rather than null when files is missing.
        List<FileData> fileList = new ArrayList<FileData>();
        JSONArray files = item.optJSONArray("files");
        if (files != null) {
            for (int j = 0; j < files.length(); j++) {
                FileData fileData = new FileData();
                // Each entry of files is taken as a URL string and wrapped in its own FileData.
                fileData.setFileUrl(files.optString(j));
                fileList.add(fileData);
            }
        }
        data.setFileList(fileList);
        return data;
    }

    /**
     * A non-empty retmsg is shown as is; otherwise the code is appended, for example "请求失败,错误码:5".
     */
    private String errorOf(JSONObject jsonObject) {
        if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
            return jsonObject.optString("retmsg");
        }
        return "请求失败,错误码:" + mResponseCode;
    }
}
