/*
 * Wraps the doctor's schedule and branch-hospital endpoints under "Doctor/". Each public method
 * first checks connectivity and, when offline, returns a fixed message without sending anything.
 * Otherwise it builds the URL from ConstData.GENERAL_URL, the controller and the action name,
 * sends a GET or a JSON POST through BaseHttpUtils, and reduces the reply to a status string. Only
 * DrBranchHospitalGet keeps data, in hospitalList, which callers read through getHospitalList
 * after a "Request Success". The three write calls share statusOf, so all four methods word
 * success and failure alike.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.HospitalData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 坐诊安排与分院区的接口（"Doctor/"）。请求成功返回 "Request Success"，否则返回 retmsg 或错误码，
 * 解析失败返回 "解析异常"；结果存在字段里，由 getter 读取。
 */
public class DrScheduleApi extends BaseApi {

    private static final String CONTROLLER = "Doctor/";
    /**
     * Holds the retcode of the last parsed reply. It starts at 200 and is read only to build the
     * "请求失败,错误码:" text in the same call.
     */
    private int mResponseCode = 200;

    /** 医生的分院区 */
    private List<HospitalData> hospitalList = new ArrayList<HospitalData>();

    /**
     * Returns the field itself, not a copy. The next DrBranchHospitalGet clears and refills this
     * same list, so a caller that must keep the old rows has to copy them first.
     */
    public List<HospitalData> getHospitalList() {
        return hospitalList;
    }

    /**
     * 保存坐诊安排
     *
     * @param json 坐诊时段的 JSON 数组：[{week, time, clinic_type, location}]
     */
    public String SaveSchedulePost(String json) {
        // When offline, the method returns here before building the URL, so no request is sent.
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
                .append("SaveSchedule");
        // The caller's string is posted as the body unchanged, with no check or wrapping here. The
        // reply is only examined for retcode and retmsg.
        String result = BaseHttpUtils.httpPost(url.toString(), json);
        return statusOf(result);
    }

    /**
     * 医生的分院区列表：data = [{pkid, name}]
     */
    public String DrBranchHospitalGet() {
        // When offline, the method returns before the clear below, so hospitalList still holds the
        // previous reply.
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
                .append("DrBranchHospital");
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        String result = BaseHttpUtils.httpGet(url.toString(), params);
        // The list is emptied before parsing. After a parse failure it is therefore empty, or
        // holds only the rows read before the exception, and never the previous reply.
        hospitalList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 for a missing or non-numeric retcode, so such a reply takes the
            // success branch.
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // optJSONObject returns null for an entry that is not an object, and the
                        // optString call below then throws. The catch turns that into "解析异常".
                        JSONObject item = dataArray.optJSONObject(i);
                        HospitalData data = new HospitalData();
                        data.setPkid(item.optString("pkid"));
                        data.setName(item.optString("name"));
                        hospitalList.add(data);
                    }
                }
                // A success reply with no data array still returns success, leaving the list
                // empty.
                return "Request Success";
            } else {
                // A non-empty retmsg from the server takes precedence over the generic text. For
                // example, retcode 3 with no retmsg returns "请求失败,错误码:3".
                if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
                    return jsonObject.optString("retmsg");
                }
                return "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 添加分院区
     *
     * @param name 分院区名称，发送 {name}
     */
    public String AddDrHospitalBranchPost(String name) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
                .append("AddDrHospitalBranch");
        JSONObject obj = new JSONObject();
        // A failed put is only logged, and the POST below still goes out with whatever the object
        // holds.
        try {
            obj.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = BaseHttpUtils.httpPost(url.toString(), obj.toString());
        return statusOf(result);
    }

    /**
     * 删除分院区
     *
     * @param pkid 分院区 id，发送 {pkid}
     */
    public String DelDrHospitalBranchPost(String pkid) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
                .append("DelDrHospitalBranch");
        JSONObject obj = new JSONObject();
        try {
            obj.put("pkid", pkid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = BaseHttpUtils.httpPost(url.toString(), obj.toString());
        return statusOf(result);
    }

    /**
     * 只看 retcode / retmsg 的请求结果
     */
    private String statusOf(String result) {
        try {
            // Text that is not a JSON object, such as an HTML error page, makes this constructor
            // throw, and the catch below returns "解析异常".
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            }
            if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
                return jsonObject.optString("retmsg");
            }
            return "请求失败,错误码:" + mResponseCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }
}
