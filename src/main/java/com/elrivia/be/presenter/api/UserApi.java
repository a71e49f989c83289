/*
 * Wraps the account-related server calls for the user controller: sending SMS codes, logging in
 * and out, registering, password reset, push registration, and reading or uploading doctor profile
 * and certification data. Every public request method follows the same path: it checks
 * connectivity through ListenNetState, appends an action name to ConstData.GENERAL_URL plus a
 * controller segment, and sends either query pairs through BaseHttpUtils.httpGet or a JSON string
 * through BaseHttpUtils.httpPost. The methods return a status string for display: "Request
 * Success", the server's retmsg, or a fixed message for no network or a parse failure. Secondary
 * results are left in instance fields (response code, check status, data content, user data), so
 * callers read the getters on the same instance after the request method returns. Login,
 * registration and the doctor-info call also persist tokens and profile values through
 * PreferenceUtils.
 */
package com.elrivia.be.presenter.api;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.DeviceUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户网络的接口
 */
public class UserApi extends BaseApi {

    /**
     * Path segment placed after GENERAL_URL by every method except authCodeGetCheck, which uses
     * "MasterData/" instead; the action name is appended directly, e.g. "user/" + "Login".
     */
    public static final String CONTROLLER = "user/";
    /**
     * Starts at 200 and is overwritten with the reply's retcode by every method that parses JSON.
     * optInt yields 0 when retcode is absent, and 0 is the success value checked throughout. The
     * three code-request methods never touch it, so after them it still holds the previous call's
     * value.
     */
    private int mResponseCode = 200;
    private UserData mUserData;

    public UserApi() {
    }

    /**
     * Reports the retcode from the most recent parsing call on this instance, or 200 if none has
     * parsed a reply yet.
     */
    public int getResponseCode() {return this.mResponseCode;}
    /**
     * Set only by LogonGet from data.check_status after a zero retcode; otherwise it stays 0 or
     * keeps the value from an earlier login.
     */
    private int checkStatus =0;
    /**
     * Shared result slot overwritten by several methods. The code-request methods store the raw
     * reply text, while ClientInfoGet, doctorFilesGet and idtAuthDetailGet store the "data" field
     * as a string. Read it right after the call that filled it, before another request on this
     * instance replaces it.
     */
    private String dataContent = "";

    /**
     * 获取验证码
     * @param phone 手机号
     */
    public String authCodeGet(String phone){
        // The connectivity check comes first, so an offline device returns the network-failure
        // message without building a URL or touching any field.
        if (!ListenNetState.haveInternet()){
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("GetMobileCode");
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("mobileno",phone));
        // Sends mobileno as a query pair to user/GetMobileCode and blocks until BaseHttpUtils
        // returns the body text.
        String text = BaseHttpUtils.httpGet(builder.toString(),params);
        // The reply is stored unparsed, so "Request Success" only means the request was issued.
        // The server's actual verdict must be read from getDataContent.
        try {
            dataContent = text;
            LogUtil.log("i","authCodeGet=============>dataContent",dataContent+"");
            return "Request Success";
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 获取验证码
     * @param phone 手机号
     */
    public String authCodeGetCheck(String phone,int flag){
        if (!ListenNetState.haveInternet()){
            return "网络连接失败，请检查网络设置";
        }
        // Targets the MasterData controller rather than CONTROLLER and adds a "type" pair built
        // from flag as a decimal string, e.g. flag 2 becomes type=2.
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + "MasterData/");
        builder.append("GetMobileCode");
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("mobileno",phone));
        params.add(new BasicNameValuePair("type","" + flag));
        String text = BaseHttpUtils.httpGet(builder.toString(),params);
        try {
            dataContent = text;
            LogUtil.log("i","authCodeGet=============>authCode",dataContent + "");
            return "Request Success";
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 验证手机号并发送验证码请求
     * @param phone 手机号
     */
    public String VerifyPhoneAndSendCode(String phone){
        if (!ListenNetState.haveInternet()){
            return "网络连接失败，请检查网络设置";
        }
        // Same flow as authCodeGet against user/VerifyPhoneAndSendCode. The raw reply goes into
        // dataContent and the success string is returned without inspecting it.
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("VerifyPhoneAndSendCode");
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("mobileno",phone));
        String text = BaseHttpUtils.httpGet(builder.toString(),params);
        try {
            dataContent = text;
            LogUtil.log("i","authCodeGet=============>authCode",dataContent + "");
            return "Request Success";
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Meaningful only after LogonGet has parsed a zero-retcode reply on this instance.
     */
    public int getCheckStatus() {
        return checkStatus;
    }

    /**
     * 登录接口
     *
     */
    public String LogonGet(String... forceLogout){
        // The caller must pass at least one forceLogout argument, because forceLogout[0] is read
        // before the try block. Calling with no arguments throws ArrayIndexOutOfBoundsException
        // out of this method instead of returning a message.
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("Login");
        // Device description sent as deviceType: brand, model and OS version joined by two spaces,
        // built from DeviceUtils values.
        String deviceInfo = DeviceUtils.getDeviceBrand() + "  " + DeviceUtils.getSystemModel() +
                "  " + DeviceUtils.getSystemVersion();
        List<BasicNameValuePair> params = new LinkedList<>();
        // Credentials come from PreferenceUtils rather than parameters, so the account and
        // password must be saved there before this call.
        params.add(new BasicNameValuePair("loginname", PreferenceUtils.getInstance().getAccount()));
        params.add(new BasicNameValuePair("loginpwd", PreferenceUtils.getInstance().getPwd()));
        params.add(new BasicNameValuePair("deviceId",DeviceUtils.getDeviceId(BWApplication.getInstance())));
        params.add(new BasicNameValuePair("deviceType",deviceInfo));
        params.add(new BasicNameValuePair("forceLogout",forceLogout[0]));
        Log.e("DeviceId", "deviceId---->" + DeviceUtils.getDeviceId(BWApplication.getInstance()) + "\n" +
                "登录设备信息：" + deviceInfo);
        String text = BaseHttpUtils.httpGet(builder.toString(),params);

        try {
            // A null or non-JSON body makes the JSONObject constructor throw; the catch turns that
            // into the parse-failure message.
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode  = jsonObject.optInt("retcode");
            // Unlike the other methods, both the failure and the success path return the whole
            // reply JSON as a string, never "Request Success" or retmsg, so the caller parses the
            // result itself.
            if (mResponseCode != 0)
                return jsonObject.toString();
            // If "data" is missing, optJSONObject returns null and the next line throws
            // NullPointerException. The catch reports a parse failure even though mResponseCode is
            // already 0.
            JSONObject jResult = jsonObject.optJSONObject("data");
            // Persists the login identity (pkid), assistant id and name, and the token triple for
            // later requests. LogoutGet reads the assistant id and user id back.
            PreferenceUtils.getInstance().saveUserObjId(jResult.optString("pkid"));
            checkStatus = jResult.optInt("check_status");
            PreferenceUtils.getInstance().saveAssistId(jResult.optInt("assistId"));
            PreferenceUtils.getInstance().saveAssistName(jResult.optString("assistName"));
            PreferenceUtils.getInstance().saveAccessToken(jResult.optString("accessToken"));
            PreferenceUtils.getInstance().saveRefreshToken(jResult.optString("refreshToken"));
            PreferenceUtils.getInstance().saveTokenType(jResult.optString("tokenType"));
            PreferenceUtils.getInstance().saveExpiresIn(jResult.optLong("expiresIn"));
            // Stores the current wall-clock milliseconds next to the expiresIn lifetime, so the
            // save moment is known alongside the token's duration.
            PreferenceUtils.getInstance().saveCurrent_ExpiresIn(System.currentTimeMillis());
            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }


    /**
     * 推送
     *
     */
    public String SaveClientPost(){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("SaveClient");
        // The body carries the push registration id under "cid" and a fixed device_type of "1". If
        // a put throws, the exception is only printed and whatever was already added is still
        // posted.
        JSONObject obj = new JSONObject();
        try {
            // Reads the JPush registration id for this installation from the application context.
            obj.put("cid", JPushInterface.getRegistrationID(BWApplication.getInstance()));
            obj.put("device_type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = BaseHttpUtils.httpPost(builder.toString(),obj.toString());

        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>SaveClientPost",jsonObject.optString("retmsg") + "");
                // Prefers the server's retmsg. When that is empty, it builds a message from the
                // code, e.g. retcode 7 with a blank retmsg returns "请求失败,错误码:7".
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }

        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 获取客户端信息
     *
     */
    public String ClientInfoGet(){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("ClientInfo");
        // No query pairs are added; the request identifies the client only through whatever
        // BaseHttpUtils attaches.
        List<BasicNameValuePair> params = new LinkedList<>();
        String text = BaseHttpUtils.httpGet(builder.toString(),params);

        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                // Stores "data" as a string: a nested object becomes its JSON text, and a missing
                // field becomes "".
                dataContent = jsonObject.optString("data");
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>ClientInfoGet",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }

        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 退出
     *
     */
    public String LogoutGet(){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("Logout");
        List<BasicNameValuePair> params = new LinkedList<>();
        // Picks the id sent as drid. A nonzero assistant id saved at login wins; when it is 0, the
        // saved user object id (login's pkid) is sent instead.
        int assistId = PreferenceUtils.getInstance().getAssistId();
        if (assistId!=0) {
            params.add(new BasicNameValuePair("drid", String.valueOf(assistId)));
        }else {
            params.add(new BasicNameValuePair("drid", PreferenceUtils.getInstance().getUserObjId()));
        }
        // Sends the device id so the logout targets this device's session.
        params.add(new BasicNameValuePair("deviceId",DeviceUtils.getDeviceId(BWApplication.getInstance())));
        Log.e("DeviceId", "deviceId------>" + DeviceUtils.getDeviceId(BWApplication.getInstance()));
        String text = BaseHttpUtils.httpGet(builder.toString(),params);
        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode  = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                // Local session data is reset only after the server confirms logout. On failure or
                // a parse error the local state is left intact.
                BWApplication.getInstance().logoutResetData();
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>LogoutGet",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Posts mobile number, password, verification code and device id as a JSON body to
     * user/register.
     */
    public String registerPost(String mobile_No, String password, String code) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("register");
        JSONObject obj = new JSONObject();
        try {
            obj.put("MobileNo", mobile_No);
            obj.put("Password", password);
            obj.put("deviceId",DeviceUtils.getDeviceId(BWApplication.getInstance()));
            obj.put("Code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = BaseHttpUtils.httpPost(builder.toString(),obj.toString());
        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONObject jResult = jsonObject.optJSONObject("data");
                // The new user id arrives as a number under "drid" and is saved as text, e.g. 1024
                // becomes "1024". A missing field saves "0" because optLong defaults to 0. Login
                // instead reads the id as a string from "pkid".
                PreferenceUtils.getInstance().saveUserObjId(String.valueOf(jResult.optLong("drid")));
                PreferenceUtils.getInstance().saveAccessToken(jResult.optString("accessToken"));
                PreferenceUtils.getInstance().saveRefreshToken(jResult.optString("refreshToken"));
                PreferenceUtils.getInstance().saveTokenType(jResult.optString("tokenType"));
                PreferenceUtils.getInstance().saveExpiresIn(jResult.optLong("expiresIn"));
                // Token fields are saved the same way LogonGet saves them, with the current time
                // recorded beside expiresIn.
                PreferenceUtils.getInstance().saveCurrent_ExpiresIn(System.currentTimeMillis());
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>registerPost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * The parameter is the ready-made request body and is posted unchanged, so the caller builds
     * the JSON.
     */
    public String saveBasicInfoPost(String text){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("saveBasicInfo");
        String result = BaseHttpUtils.httpPost(builder.toString(),text);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>saveBasicInfoPost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }
    /**
     * Sends mobile number, new password and verification code. Unlike registerPost, no device id
     * is included.
     */
    public String forgetPwdPost(String mobile_No, String password,String code) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("forgetPwd");
        JSONObject obj = new JSONObject();
        try {
            obj.put("MobileNo", mobile_No);
            obj.put("Password", password);
            obj.put("Code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = BaseHttpUtils.httpPost(builder.toString(),obj.toString());// 耗时

        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>forgetPwdPost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Null until DoctorInfoGet succeeds on this instance. Afterwards it may be the
     * application-wide UserData object, not a private copy.
     */
    public UserData getUserData(){return mUserData;}

    /**
     * 用户信息
     */
    public String DoctorInfoGet(String text){
        // The parameter is the doctor id sent as the "id" query pair.
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("DoctorInfo");
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("id",text));

        String result = BaseHttpUtils.httpGet(builder.toString(),params);// 耗时
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                JSONObject jResult = jsonObject.optJSONObject("data");
                // A missing "data" object skips the block and reaches the parse-failure return
                // below, even though retcode was 0.
                if (jResult != null && !jResult.toString().equals("")) {
                    String objId = jResult.optString("Pkid");
                    String userObjId = BWApplication.getCurrentUserId();
                    // Nickname and photo are written to preferences before the id comparison, so
                    // they are saved whether or not the profile belongs to the logged-in user.
                    PreferenceUtils.getInstance().saveNickname(jResult.optString("Name") + "");
                    PreferenceUtils.getInstance().savePhoto(jResult.optString("Head"));
                    // When the returned Pkid equals the current user id, the application's own
                    // UserData is filled in place, so the rest of the app sees the refreshed
                    // profile. Any other doctor's profile goes into a new object and leaves the
                    // logged-in user's data untouched.
                    if (objId.equals(userObjId)) {
                        mUserData = BWApplication.getInstance().getUserData();
                    } else {
                        mUserData = new UserData();
                    }
                    mUserData.setUserObjId(jResult.optString("Pkid"));
                    mUserData.setName(jResult.optString("Name"));
                    mUserData.setHead("" + jResult.optString("Head"));
                    mUserData.setTitle("" + jResult.optString("Title"));
                    mUserData.setHispitalId("" + jResult.optString("HispitalId"));
                    mUserData.setHospitalName("" + jResult.optString("HospitalName"));
                    PreferenceUtils.getInstance().saveHospitalName("" + jResult.optString("HospitalName"));
                    mUserData.setGender("" + jResult.optString("Gender"));
                    mUserData.setCustName("" + jResult.optString("CustName"));
                    mUserData.setRemark("" + jResult.optString("Remark"));
                    mUserData.setIntroduction("" + jResult.optString("Introduction"));
                    // Auth status is kept both on the object and in preferences, as are the
                    // hospital name, certificate flag, studio id and internet hospital name
                    // further down.
                    mUserData.setAuth_Status(jResult.optInt("Auth_Status"));
                    PreferenceUtils.getInstance().saveAuth_Status(jResult.optInt("Auth_Status"));
                    mUserData.setQrcode("" +jResult.optString("qrcode"));
                    mUserData.setQrcode2("" +jResult.optString("qrcode2"));
                    mUserData.setStudioQrcode("" +jResult.optString("studioQrcode"));
                    mUserData.setInvite_code("" + jResult.optString("invite_code"));
                    mUserData.setIdt_auth_status(jResult.optInt("idt_auth_status"));
                    mUserData.setCert_is_complete(jResult.optBoolean("cert_is_complete"));
                    mUserData.setStudioId(jResult.optInt("studioId"));
                    mUserData.setInternetHospitalName(jResult.optString("internetHospitalName"));

                    PreferenceUtils.getInstance().setCert(jResult.optBoolean("cert_is_complete"));
                    PreferenceUtils.getInstance().saveStudioId(jResult.optInt("studioId"));
                    PreferenceUtils.getInstance().saveInternetHospitalName(jResult.optString("internetHospitalName"));

                    mUserData.setIdCard(jResult.optString("idCard"));
                    mUserData.setIdtType(jResult.optString("idtType"));
                    // The id card number is persisted only when idtType is exactly "01" and the
                    // card value is non-empty; any other type leaves the saved number unchanged.
                    if (!StringUtil.isEmpty(mUserData.getIdtType())
                            && mUserData.getIdtType().equals("01")){
                        if (!StringUtil.isEmpty(mUserData.getIdCard())){
                            PreferenceUtils.getInstance().saveIdCardNumber(mUserData.getIdCard());
                        }
                    }

                    return "Request Success";
                }
                // Reached only when retcode is 0 but the data object was null.
                return "解析异常";
            } else {
                LogUtil.log("i", "UserApi=============>DoctorInfoGet",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Posts the caller-built JSON body unchanged to user/updateDoctor and reports only success or
     * the server message.
     */
    public String updateDoctorPost(String text){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("updateDoctor");
        String result = BaseHttpUtils.httpPost(builder.toString(),text);// 耗时

        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>updateDoctorPost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Returns whatever the last dataContent-writing call stored, or "" if none has run.
     */
    public String getDataContent() {return dataContent;}

    /**
     * 获取资质认证资料
     */
    public String doctorFilesGet(String doctorId){
        // Fetches certification files for the given doctor id. On success only the "data" field is
        // kept, in dataContent.
        if (!ListenNetState.haveInternet()){
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("doctorFiles");
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("drid",doctorId));
        String text = BaseHttpUtils.httpGet(builder.toString(),params);
        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0){
                dataContent = jsonObject.optString("data");
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>doctorFilesGet",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }


    /**
     * Posts the caller-built body unchanged to user/setCertFicateFiles. The result string is the
     * only output besides mResponseCode.
     */
    public String setCertFicateFilesPost(String text){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("setCertFicateFiles");
        String result = BaseHttpUtils.httpPost(builder.toString(),text);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>setCertFicateFilesPost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }


    /**
     * 更换手机号
     */
    public String updateMobilePost(String phone,String code){
        // Sends the new number and its verification code under lowercase keys "mobileno" and
        // "code", unlike the capitalised keys used by registerPost and forgetPwdPost.
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("updateMobile");
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobileno", phone);
            obj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = BaseHttpUtils.httpPost(builder.toString(),obj.toString());// 耗时
        try {
            JSONObject jsonObject = new JSONObject(text);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>updateMobilePost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 获取互联网认证资料详情
     */
    public String idtAuthDetailGet(String doctorId){
        // Same pattern as doctorFilesGet against user/idtAuthDetail: the "data" field is kept in
        // dataContent for the caller to parse.
        if (!ListenNetState.haveInternet()){
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("idtAuthDetail");
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("drid",doctorId));
        String result = BaseHttpUtils.httpGet(builder.toString(),params);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0){
                dataContent = jsonObject.optString("data");
                return "Request Success";
            }else {
                LogUtil.log("i", "UserApi=============>idtAuthDetailGet",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        }catch (Exception e){
            e.printStackTrace();
            return "解析异常";
        }
    }


    /**
     * Posts the caller-built body unchanged to user/setIdtAuthFiles, with the same retmsg-or-code
     * fallback on failure.
     */
    public String setIdtAuthFilesPost(String text){
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        builder.append("setIdtAuthFiles");
        String result = BaseHttpUtils.httpPost(builder.toString(),text);
        try {
            JSONObject jsonObject = new JSONObject(result);
            mResponseCode = jsonObject.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>setIdtAuthFilesPost",jsonObject.optString("retmsg") + "");
                return (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) ? jsonObject.optString("retmsg") : "请求失败,错误码:" + mResponseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }
}
