/*
 * Fetches and posts the shared reference data under "MasterData/": banks, departments and drug
 * categories, hospitals, diseases, the four kinds of medication base data, and several text
 * blocks. Most public methods only name an endpoint and its parameters, then hand off to one of
 * the private helpers contentGet, deptGet, hospitalGet, useInfoListGet and statusPost. Each helper
 * checks connectivity, performs the request and parses retcode; all except statusPost then fill
 * their own result field. Callers read that field through its getter after a "Request Success".
 * Each list is cleared by the next call that fills it, and non-success replies go through errorOf,
 * so they all share one message format.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.AboutData;
import com.elrivia.be.presenter.data.BankData;
import com.elrivia.be.presenter.data.DeptChildData;
import com.elrivia.be.presenter.data.DeptData;
import com.elrivia.be.presenter.data.HospitalData;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.UseInfoData;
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
 * 基础数据的接口（"MasterData/"）：银行、科室、医院、疾病、用药基础数据、说明文字。
 * 请求成功返回 "Request Success"，否则返回 retmsg 或错误码，解析失败返回 "解析异常"；
 * 结果存在字段里，由 getter 读取。
 */
public class MasterApi extends BaseApi {

    private static final String CONTROLLER = "MasterData/";
    /**
     * Holds the retcode of the last parsed reply. errorOf reads it, so every caller sets it from
     * the same reply just before calling errorOf.
     */
    private int mResponseCode = 200;
    /**
     * Set only by hospitalGet, and only when the reply's pageInfo can be read. Otherwise the value
     * from an earlier call, initially false, stays.
     */
    private boolean hasNextPage = false;
    /** 文字类接口的 data（HTML 或 JSON 文本） */
    private String dataContent = "";
    /**
     * Stays null until an about reply carries a data object. Later replies replace it but never
     * clear it.
     */
    private AboutData aboutData;
    private List<BankData> bankList = new ArrayList<BankData>();
    private List<DeptData> deptList = new ArrayList<DeptData>();
    private List<HospitalData> hospitalList = new ArrayList<HospitalData>();
    private List<MedicalDiseaseData> diseaseList = new ArrayList<MedicalDiseaseData>();
    /**
     * Filled by all four base*ListGet calls, so it holds only the kind that was fetched last.
     */
    private List<UseInfoData> useInfoList = new ArrayList<UseInfoData>();

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public String getDataContent() {
        return dataContent;
    }

    public AboutData getAboutData() {
        return aboutData;
    }

    /**
     * Like the other list getters, this returns the field itself. The next matching request clears
     * and refills that list.
     */
    public List<BankData> getBankList() {
        return bankList;
    }

    public List<DeptData> getDeptList() {
        return deptList;
    }

    public List<HospitalData> getHospitalList() {
        return hospitalList;
    }

    public List<MedicalDiseaseData> getDiseaseList() {
        return diseaseList;
    }

    public List<UseInfoData> getUseInfoList() {
        return useInfoList;
    }

    /**
     * 可选的银行：data = [{pkid, bank}]
     */
    public String banklistGet() {
        // When offline, nothing is sent and bankList keeps its old rows. A request that is made
        // but fails to parse leaves the list empty or partly filled instead.
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "banklist",
                new LinkedList<BasicNameValuePair>());
        bankList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            // A missing retcode reads as 0 through optInt, so it counts as success here and in
            // every helper below.
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.optJSONObject(i);
                        BankData bankData = new BankData();
                        bankData.setPkid(item.optString("pkid"));
                        bankData.setBank(item.optString("bank"));
                        bankList.add(bankData);
                    }
                }
                return "Request Success";
            }
            // Non-zero codes end in errorOf, which relies on mResponseCode having just been set
            // above.
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 坐诊安排的帮助说明（HTML）
     */
    public String scheduleHelpGet() {
        // Goes through contentGet, so the HTML lands in dataContent and overwrites whatever
        // another text endpoint stored there.
        return contentGet("scheduleHelp", new LinkedList<BasicNameValuePair>());
    }

    /**
     * 咨询类型的说明（HTML）
     *
     * @param caseType 咨询类型
     */
    public String AdvisoryDesGet(int caseType) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("type", "" + caseType));
        // The type is sent as decimal text; for example, caseType 2 is sent as "2".
        return contentGet("AdvisoryDes", params);
    }

    /**
     * 注册协议（HTML）
     */
    public String protocolRuleGet() {
        return contentGet("protocolRule", new LinkedList<BasicNameValuePair>());
    }

    /**
     * 关于我们：data = {title, remark(HTML), logo}
     */
    public String aboutGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "about",
                new LinkedList<BasicNameValuePair>());
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                // A success without a data object still returns "Request Success" but keeps the
                // old aboutData, which may still be null.
                if (data != null) {
                    aboutData = new AboutData();
                    aboutData.setTitle(data.optString("title"));
                    aboutData.setRemark(data.optString("remark"));
                    aboutData.setLogo(data.optString("logo"));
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
     * 科室及其下级科室：data = [{pkid, name, children:[{pkid, name}]}]
     */
    public String departmentGet() {
        // Shares deptGet with departmentGet2, so both fill deptList and a call to one replaces the
        // other's result.
        return deptGet("department", new LinkedList<BasicNameValuePair>());
    }

    /**
     * 药品分类及其子分类，结构同 departmentGet
     *
     * @param key 关键字
     */
    public String departmentGet2(String key) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("key", key));
        return deptGet("department2", params);
    }

    /**
     * 默认医院列表：data = [{pkid, name}]
     */
    public String defaultHospitalsGet() {
        // Passes through the same paging check as the keyword search, so hasNextPage may change
        // after this call too.
        return hospitalGet("defaultHospitals", new LinkedList<BasicNameValuePair>());
    }

    /**
     * 按关键字和城市查医院（分页，每页 20）
     */
    public String hospitallistGet(String key, String cityName, String cityId, int pageindex) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("city_name", cityName));
        params.add(new BasicNameValuePair("city_id", cityId));
        params.add(new BasicNameValuePair("pageindex", "" + pageindex));
        // hospitalGet does not compare against this 20. It compares against the pagesize the
        // server returns in pageInfo.
        params.add(new BasicNameValuePair("pagesize", "20"));
        return hospitalGet("hospitallist", params);
    }

    /**
     * 搜索疾病（与 Retrofit 的 getSearchMedicalDisease 同一接口，data 按相同字段解析）
     *
     * @param key       关键字
     * @param type      0 全部，1 常用疾病
     * @param pageindex 页码
     */
    public String searchMedicalDiseaseGet(String key, int type, int pageindex) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("type", "" + type));
        params.add(new BasicNameValuePair("pageindex", "" + pageindex));
        params.add(new BasicNameValuePair("pagesize", "20"));
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + "searchMedicalDisease", params);
        // Cleared before the request result is parsed, so a failure leaves no rows from an earlier
        // search.
        diseaseList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    // Gson maps each array entry onto MedicalDiseaseData by field name. A type
                    // mismatch throws and is reported as "解析异常", with diseaseList already empty.
                    List<MedicalDiseaseData> list = new Gson().fromJson(dataArray.toString(),
                            new TypeToken<List<MedicalDiseaseData>>() {
                            }.getType());
                    diseaseList.addAll(list);
                }
                return "Request Success";
            }
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /** 服药次数：data = [{pkid, drid, use_num_name, frequency_num, frequency_cycle, frequency}] */
    public String baseUseNumListGet() {
        // Here nameKey and the use_num_name key are the same, so use_name and use_num_name get the
        // same text.
        return useInfoListGet("baseUseNumList", "use_num_name");
    }

    /** 数量换算单位：data = [{pkid, drid, minunitname}] */
    public String baseUseUnitListGet() {
        return useInfoListGet("baseUseUnitList", "minunitname");
    }

    /** 用药方式：data = [{pkid, drid, use_name}] */
    public String baseUseInfoListGet() {
        return useInfoListGet("baseUseInfoList", "use_name");
    }

    /** 用药周期：data = [{pkid, drid, name, days}] */
    public String baseUseCycleListGet() {
        // Cycle rows are described without use_num_name, so useInfoListGet copies name into both
        // fields. days is not read at all.
        return useInfoListGet("baseUseCycleList", "name");
    }

    /** 新增服药次数 */
    public String baseUseNumPost(String json) {
        // The caller's JSON is posted unchanged and only a status comes back. useInfoList is not
        // touched, so the list must be fetched again to include the new row.
        return statusPost("baseUseNum", json);
    }

    /** 新增数量换算单位 */
    public String baseUseUnitPost(String json) {
        return statusPost("baseUseUnit", json);
    }

    /** 新增用药方式 */
    public String baseUseInfoPost(String json) {
        return statusPost("baseUseInfo", json);
    }

    /** 新增用药周期 */
    public String baseUseCyclePost(String json) {
        return statusPost("baseUseCycle", json);
    }

    /**
     * data 为文字的接口，存入 dataContent
     */
    private String contentGet(String name, List<BasicNameValuePair> params) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + name, params);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                // optString gives "" when data is missing, and the text form when data is an
                // object or array. That is how a JSON block can end up in dataContent as a string.
                dataContent = jsonObject.optString("data");
                return "Request Success";
            }
            return errorOf(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    private String deptGet(String name, List<BasicNameValuePair> params) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + name, params);
        // Cleared before parsing, so on a failure the list is empty or partly filled, never the
        // previous reply.
        deptList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.optJSONObject(i);
                        DeptData deptData = new DeptData();
                        deptData.setPkid(item.optString("pkid"));
                        deptData.setName(item.optString("name"));
                        // Every department gets its own child list, which is empty rather than
                        // null when children is absent.
                        List<DeptChildData> childList = new ArrayList<DeptChildData>();
                        JSONArray children = item.optJSONArray("children");
                        if (children != null) {
                            for (int j = 0; j < children.length(); j++) {
                                JSONObject child = children.optJSONObject(j);
                                DeptChildData childData = new DeptChildData();
                                childData.setPkid(child.optString("pkid"));
                                childData.setName(child.optString("name"));
                                childList.add(childData);
                            }
                        }
                        // The child list is attached even when empty, so callers can iterate it
                        // without a null check.
                        deptData.setChildList(childList);
                        deptList.add(deptData);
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

    private String hospitalGet(String name, List<BasicNameValuePair> params) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + name, params);
        hospitalList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.optJSONObject(i);
                        HospitalData data = new HospitalData();
                        data.setPkid(item.optString("pkid"));
                        data.setName(item.optString("name"));
                        hospitalList.add(data);
                    }
                }
                // Kept in its own try so that a reply without pageInfo still counts as success
                // with the hospitals already parsed. In that case the null pageInfo makes the next
                // line throw and hasNextPage keeps its old value.
                try {
                    JSONObject pageInfo = jsonObject.optJSONObject("pageInfo");
                    int pagesize = pageInfo.optInt("pagesize");
                    // Example: a pagesize of 20 with 20 hospitals gives true, while 7 hospitals
                    // gives false. A full last page still sets true.
                    hasNextPage = pagesize == hospitalList.size();
                } catch (Exception e) {
                    e.printStackTrace();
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
     * 四种用药基础数据共用：nameKey 是该种数据的名称字段，显示名放进 use_name（服药次数、用药周期
     * 也放进 use_num_name，调用方按它查找）。drid > 0 的是医生自己添加的，可删除。
     */
    private String useInfoListGet(String name, String nameKey) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpGet(ConstData.GENERAL_URL + CONTROLLER + name,
                new LinkedList<BasicNameValuePair>());
        useInfoList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.optJSONObject(i);
                        UseInfoData data = new UseInfoData();
                        // pkid and drid are read as ints, so missing ones become 0. Under the drid
                        // > 0 rule above, a drid of 0 marks the row as not the doctor's own.
                        data.setPkid(item.optInt("pkid"));
                        data.setDrid(item.optInt("drid"));
                        data.setUse_name(item.optString(nameKey));
                        // Falls back to the nameKey value only when the item has no use_num_name
                        // key. For example, a cycle item {name: "week"} gets use_num_name "week".
                        data.setUse_num_name(item.optString("use_num_name", item.optString(nameKey)));
                        // Of the four layouts described above, only the times list carries
                        // frequency_num, so the others get "".
                        data.setFrequency_num(item.optString("frequency_num"));
                        useInfoList.add(data);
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
     * Shared by the four base* posts. It stores nothing except mResponseCode.
     */
    private String statusPost(String name, String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        String result = BaseHttpUtils.httpPost(ConstData.GENERAL_URL + CONTROLLER + name, json);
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
     * Prefers a non-empty retmsg; otherwise it appends the code, for example "请求失败,错误码:5".
     */
    private String errorOf(JSONObject jsonObject) {
        if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
            return jsonObject.optString("retmsg");
        }
        return "请求失败,错误码:" + mResponseCode;
    }
}
