/*
 * Sends a patient's paid-consultation settings in one POST and reduces the reply to one display
 * string, keeping the reply's retcode on the instance.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.StringUtil;

import org.json.JSONObject;

/**
 * 付费咨询设置的接口（"Visit/"）
 */
public class VisitApi extends BaseApi {

    private static final String CONTROLLER = "Visit/";
    /**
     * Keeps the retcode of the latest reply that parsed; it reads 200 until then and is left
     * untouched by offline calls and unparsable replies.
     */
    private int mResponseCode = 200;

    /**
     * 保存某个患者的付费咨询设置
     *
     * @param json JSON 数组：[{mid, visit_type, pay_money}]
     */
    public String setPatientVisitPost(String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
                .append("setPatientVisit");
        String result = BaseHttpUtils.httpPost(url.toString(), json);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt yields 0 when retcode is missing or non-numeric, so such a reply also returns
            // the success string.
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
