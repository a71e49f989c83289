/*
 * Client for the server's patient-message endpoints. Each request method first checks
 * connectivity, then builds ConstData.GENERAL_URL + "PatientMsg/" + an action name and sends
 * either GET parameters or a JSON body through BaseHttpUtils. It reports the outcome as a returned
 * String and leaves any data in instance fields (response code, data text, message list, paging
 * flag, date), which callers read through the getters afterwards. DetailGet empties msgList and
 * fills it with the first view of a conversation; MoreMsgGet appends further pages to that same
 * list, so the two are meant to run in that order. Conversation JSON is flattened into a single
 * list: one type-1 time-divider entry per minute group, followed by one type-2 entry per message
 * in that group.
 */
package com.elrivia.be.presenter.api;

import android.util.Log;

import com.elrivia.be.ConstData;
import com.elrivia.be.di.http.model.MessageDrugsBean;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.PatientMsgData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.GsonHelper;
import com.elrivia.be.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request overwrites the shared fields below, so a caller should read the getters for one
 * call before starting another call on the same instance.
 */
public class PatientMessageApi extends BaseApi {
    /**
     * Starts at 200 and is replaced by the server's retcode whenever a response parses as JSON; 0
     * is the only value treated as success. A no-network return, a parse failure or
     * sendPrescriptionDispathPost leaves it unchanged.
     */
    private int mResponseCode=200;
    /**
     * DetailGet sets this to true after any successful parse, even an empty one. MoreMsgGet sets
     * it according to whether its page added entries. Error returns leave it as it was.
     */
    private boolean hasNextPage = false;
    /**
     * Holds the raw text of the response's "data" field from the last successful
     * currentMsgIsClosedGet, InitiateChatGet, saveMedicalRcd or updatePatientRecipe call, so each
     * of these replaces the previous value.
     */
    private String mDataContent;
    private boolean mDataBoolean;
    /**
     * Flattened conversation entries in display order: a type-1 divider followed by the type-2
     * messages of its minute group, repeated for each group.
     */
    private List<PatientMsgData> msgList=new ArrayList<PatientMsgData>();
    /**
     * Written from the "date" field of each page that MoreMsgGet parses; it becomes "" when that
     * field is missing, and stays "" until a page has been parsed.
     */
    private String date="";

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public String getDataContent() {
        return mDataContent;
    }

    public boolean getDataBoolean() {
        return mDataBoolean;
    }

    /**
     * The action name is appended after this prefix, for example GENERAL_URL + "PatientMsg/" +
     * "Detail".
     */
    private final static String CONTROLLER = "PatientMsg/";  //接口地址

    private final static String TAG = "PatientMessage";

    public void setDate(String mdate) {
        this.date = mdate;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the backing list itself rather than a copy, so a list the caller holds is emptied by
     * the next DetailGet and grows with each MoreMsgGet.
     */
    public List<PatientMsgData> getMsgList() {
        return msgList;
    }

    /**
     * Possible returns: the network message, the server's retmsg (or "请求失败,错误码:" plus the code)
     * when retcode is nonzero, "解析异常" on any exception (including a null or non-JSON response), or
     * "Request Success".
     */
    public String DetailGet(String mid,int msg_source,String msg_id) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("Detail");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Concatenating with "" turns a null mid into the text "null" rather than omitting the
        // parameter.
        params.add(new BasicNameValuePair("mid",mid+""));
        params.add(new BasicNameValuePair("msg_source",msg_source+""));
        params.add(new BasicNameValuePair("msg_id",msg_id+""));

        String httpResult = BaseHttpUtils.httpGet(url.toString(),params);
        try {
            // The list is cleared before the response is parsed, so an invalid response or a
            // nonzero retcode also leaves msgList empty. Only the no-network return keeps the old
            // entries.
            msgList.clear();
            JSONObject obj = new JSONObject(httpResult);
            // optInt yields 0 when retcode is absent, so a JSON response without that key takes
            // the success path.
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                // For example, retcode 5 with an empty retmsg returns "请求失败,错误码:5".
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
            // optJSONObject returns null when "data" is missing or is not an object; the parser
            // then returns at once, and the call still reports success with an empty list.
            JSONObject data = obj.optJSONObject("data");
            parseMsgDetailJSON(data);
            // Set after every successful parse, including an empty one, so the caller will attempt
            // at least one MoreMsgGet.
            hasNextPage=true;
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    /**
     * Identical to parseMsgDetailJSON2 except that it does not read "data.date". It expects
     * data.minutes[] entries shaped {minute, items[]} and appends to msgList without clearing it.
     */
    private void parseMsgDetailJSON(JSONObject data) {
        if(data==null){
            return;
        }
        if(StringUtil.isEmpty(data.toString())){
            return;
        }

        // A missing or empty minutes array adds nothing.
        JSONArray minutes = data.optJSONArray("minutes");
        if(minutes!=null&&minutes.length()>0){
            String pre_date="";
            for(int i=0;i<minutes.length();i++){
                // A non-object element yields null here. The resulting NullPointerException
                // reaches DetailGet's catch, which returns "解析异常" and keeps the entries already
                // added.
                JSONObject min = minutes.optJSONObject(i);
                String minute = min.optString("minute");
                //超过11位的取时间部分
                String tmp =min.optString("minute");
                // Only minute values longer than 11 characters are touched, and their first 10
                // characters are compared with those of the last group that showed a full value. A
                // group with a new prefix keeps its full text and becomes the reference. A group
                // with the same prefix is shown from index 10 on: for a 16-character value that is
                // its last 6 characters. Shorter values pass through unchanged and do not update
                // pre_date.
                if(tmp.length()>11){
                    tmp=tmp.substring(0, 10);
                    if(StringUtil.isEmpty(pre_date)||!pre_date.equals(tmp)){
                        pre_date=tmp;
                    }else{
                        tmp=minute;
                        minute = tmp.substring(10);
                    }
                }
                // 1: 时间分隔条目
                PatientMsgData divData = new PatientMsgData(1);
                divData.setMinute(minute);
                msgList.add(divData);
                // Messages follow their divider in server order, so adapter positions mirror the
                // JSON order.
                JSONArray items = min.optJSONArray("items");
                if(items!=null&&items.length()>0){
                    for(int j=0;j<items.length();j++){
                        JSONObject item=items.optJSONObject(j);
                        // 2: 普通消息条目
                        PatientMsgData msgData = new PatientMsgData(2);
                        // Missing keys fall back to the org.json opt defaults: an empty string, 0
                        // or false.
                        msgData.setZx_no(item.optString("zx_no"));
                        msgData.setMsg_id(item.optString("msg_id"));
                        msgData.setMsg_type(item.optInt("msg_type"));
                        msgData.setHead(item.optString("head"));
                        msgData.setRcd_contents(item.optString("rcd_contents"));
                        msgData.setCreatetime(item.optString("createtime"));
                        msgData.setCreateuser(item.optString("createuser"));
                        msgData.setUsername(item.optString("username"));
                        msgData.setUser_type(item.optInt("user_type"));
                        msgData.setIs_confirm(item.optBoolean("is_confirm"));
                        msgData.setMedical_id(item.optString("medical_id"));
                        //处方药品
                        JSONArray drugArr = item.optJSONArray("druguses");
                        if (drugArr != null && drugArr.length() != 0) {

                        } else {
                            drugArr = item.optJSONArray("druguse");
                        }

                        // setDrugList is called only when there is at least one drug, so drug-less
                        // messages keep whatever default PatientMsgData holds.
                        if (drugArr != null && drugArr.length() > 0) {
                            List<DrugData> drugList=new ArrayList<DrugData>();
                            for (int k = 0; k < drugArr.length(); k++) {
                                JSONObject jObj = drugArr.optJSONObject(k);
                                DrugData drugData=new DrugData();
                                drugData.setMid(jObj.optString("mid"));
                                drugData.setDrug_code(jObj.optString("drug_code"));
                                drugData.setDrugName(jObj.optString("drug_name"));
                                drugData.setDrugClass(jObj.optString("drug_class"));
                                drugData.setCommonName(jObj.optString("common_name"));
                                drugData.setStandard(jObj.optString("standard"));
                                // The JSON key and the setter name differ here. "dosage" goes to
                                // setDosage_from, and the integer "remark" becomes the status; a
                                // non-numeric remark reads as 0.
                                drugData.setDosage_from(jObj.optString("dosage"));
                                drugData.setStatus(jObj.optInt("remark"));
                                drugData.setQty(jObj.optString("qty"));
                                drugList.add(drugData);
                            }
                            msgData.setDrugList(drugList);
                        }
                        //附件
                        JSONArray files = item.optJSONArray("rcd_files");
                        if(files!=null&&files.length()>0){
                            List<String> list = new ArrayList<String>();
                            for(int k=0;k<files.length();k++){
                                list.add(files.optString(k));
                            }
                            msgData.setFileList(list);
                        }
                        // The message entry is added only after its drugs and files are attached,
                        // so the entry is complete when it enters the list.
                        msgList.add(msgData);
                    }
                }
            }
        }
    }

    /**
     * Used by MoreMsgGet. It first stores data.date, then flattens exactly like
     * parseMsgDetailJSON. Because pre_date is local, prefix shortening does not carry across
     * pages: the first group of every page shows its full minute text.
     */
    private void parseMsgDetailJSON2(JSONObject data) {
        if(data==null){
            return;
        }
        if(StringUtil.isEmpty(data.toString())){
            return;
        }
        // Runs before the minutes are read, so a page without minutes still replaces the stored
        // date (with "" when the key is absent).
        setDate(data.optString("date"));
        JSONArray minutes = data.optJSONArray("minutes");
        if(minutes!=null&&minutes.length()>0){
            String pre_date="";
            for(int i=0;i<minutes.length();i++){
                JSONObject min = minutes.optJSONObject(i);
                String minute = min.optString("minute");
                //超过11位的取时间部分
                String tmp =min.optString("minute");
                if(tmp.length()>11){
                    tmp=tmp.substring(0, 10);
                    if(StringUtil.isEmpty(pre_date)||!pre_date.equals(tmp)){
                        pre_date=tmp;
                    }else{
                        tmp=minute;
                        minute = tmp.substring(10);
                    }
                }
                // 1: 时间分隔条目
                PatientMsgData divData = new PatientMsgData(1);
                divData.setMinute(minute);
                msgList.add(divData);
                JSONArray items = min.optJSONArray("items");
                if(items!=null&&items.length()>0){
                    for(int j=0;j<items.length();j++){
                        JSONObject item=items.optJSONObject(j);
                        // 2: 普通消息条目
                        PatientMsgData msgData = new PatientMsgData(2);
                        msgData.setZx_no(item.optString("zx_no"));
                        msgData.setMsg_id(item.optString("msg_id"));
                        msgData.setMsg_type(item.optInt("msg_type"));
                        msgData.setHead(item.optString("head"));
                        msgData.setRcd_contents(item.optString("rcd_contents"));
                        msgData.setCreatetime(item.optString("createtime"));
                        msgData.setCreateuser(item.optString("createuser"));
                        msgData.setUsername(item.optString("username"));
                        msgData.setUser_type(item.optInt("user_type"));
                        msgData.setIs_confirm(item.optBoolean("is_confirm"));
                        msgData.setMedical_id(item.optString("medical_id"));
                        //处方药品
                        JSONArray drugArr = item.optJSONArray("druguses");
                        if (drugArr != null && drugArr.length() != 0) {

                        } else {
                            drugArr = item.optJSONArray("druguse");
                        }
                        if (drugArr != null && drugArr.length() > 0) {
                            List<DrugData> drugList=new ArrayList<DrugData>();
                            for (int k = 0; k < drugArr.length(); k++) {
                                JSONObject jObj = drugArr.optJSONObject(k);
                                DrugData drugData=new DrugData();
                                drugData.setMid(jObj.optString("mid"));
                                drugData.setDrug_code(jObj.optString("drug_code"));
                                drugData.setDrugName(jObj.optString("drug_name"));
                                drugData.setDrugClass(jObj.optString("drug_class"));
                                drugData.setCommonName(jObj.optString("common_name"));
                                drugData.setStandard(jObj.optString("standard"));
                                drugData.setDosage_from(jObj.optString("dosage"));
                                drugData.setStatus(jObj.optInt("remark"));
                                drugData.setQty(jObj.optString("qty"));
                                drugList.add(drugData);
                            }
                            msgData.setDrugList(drugList);
                        }
                        //附件
                        JSONArray files = item.optJSONArray("rcd_files");
                        if(files!=null&&files.length()>0){
                            List<String> list = new ArrayList<String>();
                            for(int k=0;k<files.length();k++){
                                list.add(files.optString(k));
                            }
                            msgData.setFileList(list);
                        }
                        msgList.add(msgData);
                    }
                }
            }
        }
    }

    /**
     * Requests page curpage and appends its entries to msgList after those already present. Its
     * return strings have the same meanings as in DetailGet.
     */
    public String MoreMsgGet(String mid,int msg_source,String date,int curpage) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("MoreMsg");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("mid",mid+""));
        params.add(new BasicNameValuePair("msg_source",msg_source+""));
        params.add(new BasicNameValuePair("date",date+""));
        // The page size is fixed at 10; callers cannot change it.
        params.add(new BasicNameValuePair("pagesize","10"));
        params.add(new BasicNameValuePair("curpage",curpage+""));
        // Each request parameter is written to the log at error level before the request is sent.
        Log.e("MoreMsg","mid>>"+mid+"\n");
        Log.e("MoreMsg","msg_source>>"+msg_source+"\n");
        Log.e("MoreMsg","date>>"+date+"\n");
        Log.e("MoreMsg","curpage>>"+curpage+"\n");
        String httpResult = BaseHttpUtils.httpGet(url.toString(),params);
        // Logs the request url at error level on every call.
        Log.e("MoreMsg",url.toString());
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            // On a nonzero retcode or a parse failure, hasNextPage keeps its previous value, so a
            // caller that loops on hasNextPage() must also check the returned string.
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
            JSONObject data = obj.optJSONObject("data");
            int beforeSize = msgList.size();
            parseMsgDetailJSON2(data);
            // msgList is not cleared on this path, so this page is appended after whatever
            // DetailGet or earlier pages left. The flag is therefore true only when this page
            // added entries.
            hasNextPage=msgList.size()!=beforeSize;
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //当前会话是否已关闭
    public String currentMsgIsClosedGet(String mid) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("currentMsgIsClosed");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("mid",mid+""));
        String httpResult = BaseHttpUtils.httpGet(url.toString(),params);
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
            mDataContent=obj.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //关闭会话
    public String CloseMsgPost(String mid) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("CloseMsg");
        JSONObject obj2 = new JSONObject();
        try {
            // Integer.valueOf throws NumberFormatException for a non-numeric mid. That exception
            // is not a JSONException, so it leaves this method and reaches the caller instead of
            // being printed here.
            obj2.put("mid", Integer.valueOf(mid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpResult = BaseHttpUtils.httpPost(url.toString(),obj2.toString());
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //重新开始会话
    public String RestartMsgPost(String mid) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("RestartMsg");
        JSONObject obj2 = new JSONObject();
        try {
            obj2.put("mid", Integer.valueOf(mid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpResult = BaseHttpUtils.httpPost(url.toString(),obj2.toString());
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //发起会话
    public String InitiateChatGet(String mid){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("InitiateChat");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("mid",mid+""));
        String httpResult = BaseHttpUtils.httpGet(url.toString(),params);
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
            mDataContent=obj.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //发送文本消息
    public String sendTxtMsgPost(String mid,String content,int msg_flag){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("sendTxtMsg");
        JSONObject obj2 = new JSONObject();
        try {
            obj2.put("mid", mid);
            obj2.put("content", content);
            obj2.put("msg_flag", msg_flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpResult = BaseHttpUtils.httpPost(url.toString(),obj2.toString());
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //发送图片消息
    public String sendImgMsgPost(String mid,String filepath,int msg_flag){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("sendImgMsg");
        JSONObject obj2 = new JSONObject();
        try {
            obj2.put("mid", mid);
            obj2.put("file_path", filepath);
            obj2.put("msg_flag", msg_flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpResult = BaseHttpUtils.httpPost(url.toString(),obj2.toString());
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //发送语音消息
    public String sendVoiceMsgPost(String mid,String content,int msg_flag){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("sendVoiceMsg");
        JSONObject obj2 = new JSONObject();
        try {
            obj2.put("mid", mid);
            obj2.put("content", content);
            obj2.put("msg_flag", msg_flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String httpResult = BaseHttpUtils.httpPost(url.toString(),obj2.toString());
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //生成会诊单
    public String saveMedicalRcd(String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("saveMedicalRcd");
        String httpResult = BaseHttpUtils.httpPost(url.toString(),json);
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
            mDataContent=obj.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //修改会诊单
    public String updatePatientRecipe(String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("updatePatientRecipe");
        String httpResult = BaseHttpUtils.httpPost(url.toString(),json);
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
            if(mResponseCode != 0){
                String tmpRetMsg = obj.optString("retmsg");
                return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
            }
            mDataContent=obj.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }

    //处方发送
    public Object sendPrescriptionDispathPost(String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("PrescriptionDispath_New");
        String httpResult = BaseHttpUtils.httpPost(url.toString(),json);
        try {
         // The anonymous TypeToken subclass keeps the nested generic type available at runtime, so
         // Gson can build MessageDrugsBean inside the response wrapper.
         return   GsonHelper.jsonToObject(httpResult,new TypeToken<PinHuoResponse<MessageDrugsBean>>(){});
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage() can be null, so this path may return null instead of a String.
            return e.getMessage();
        }
    }

    //发送医生通知
    public String SendDrNoticePost(String json) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder url=new StringBuilder(ConstData.GENERAL_URL+CONTROLLER);
        url.append("SendDrNotice");
        String httpResult = BaseHttpUtils.httpPost(url.toString(),json);
        try {
            JSONObject obj = new JSONObject(httpResult);
            mResponseCode = obj.optInt("retcode");
                if(mResponseCode != 0){
                    String tmpRetMsg = obj.optString("retmsg");
                    return StringUtil.isEmpty(tmpRetMsg) ? "请求失败,错误码:" + mResponseCode : obj.optString("retmsg");
                }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
        return "Request Success";
    }
}
