/*
 * A lazily created singleton wraps one private SharedPreferences file. Save methods go through
 * small put helpers that write with apply, and getters read the same keys with fixed defaults. The
 * per-chat keys are built from the stored user object id when each call runs, so they depend on
 * saveUserObjId and are kept apart for each logged-in doctor. The doctor's profile is stored as
 * JSON text and parsed with Gson on every read.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrivia.be.BWApplication;
import com.elrivia.be.presenter.data.UserData;
import com.google.gson.Gson;

/**
 * The app's saved settings and login state, kept in one SharedPreferences file. Every saver
 * writes a key that its getter reads back; getters give the default shown when nothing is saved.
 */
public class PreferenceUtils {
    /**
     * Renaming the file or any key below strands values already saved on devices, since reads
     * would then see only defaults.
     */
    private static final String PREFS_NAME = "elrivia_prefs";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGOUT = "isLogout";
    private static final String KEY_FIRST_GO = "firstGo";
    private static final String KEY_PROTOCOL = "protocol";
    private static final String KEY_USER_OBJ_ID = "userObjId";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_CHECK_STATUS = "checkStatus";
    private static final String KEY_ASSIST_ID = "assistId";
    private static final String KEY_ASSIST_NAME = "assistName";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_TOKEN_TYPE = "tokenType";
    private static final String KEY_EXPIRES_IN = "expiresIn";
    private static final String KEY_CURRENT_EXPIRES_IN = "current_ExpiresIn";
    private static final String KEY_MY_COOKIE = "myCookie";
    private static final String KEY_SESSION_ID = "sessionID";
    private static final String KEY_SALE_TOKEN = "saleToken";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_HOSPITAL_NAME = "hospitalName";
    private static final String KEY_INTERNET_HOSPITAL_NAME = "internetHospitalName";
    private static final String KEY_ID_CARD_NUMBER = "idCardNumber";
    private static final String KEY_AUTH_STATUS = "auth_Status";
    private static final String KEY_CERT = "cert";
    private static final String KEY_STUDIO_ID = "studioId";
    private static final String KEY_HX_USER_ID = "hxUserId";
    private static final String KEY_SERVICE_PHONE = "servicePhone";
    private static final String KEY_HELPER_PHONE = "helperPhone";
    private static final String KEY_IS_SIGN = "isSign";
    private static final String KEY_IS_DRUGSHOW = "isDrugshow";
    private static final String KEY_INTEGRAL_TRANSFORE = "integral_Transfore";
    private static final String KEY_CHINESE_STATE = "chineseState";
    private static final String KEY_CHINESE_FIRST = "chineseFirst";
    private static final String KEY_TBS_INIT = "tbsInit";
    // Per doctor and chat: userObjId + "_" + hxId + suffix (CommunicateSetActivity and
    // SettingActivity remove these keys by the same names).
    private static final String SUFFIX_STICKY = "_IsSticky";
    private static final String SUFFIX_NO_INTERRUPTIONS = "_isNoInterruptions";
    private static final String SUFFIX_CALL_ID = "_callId";

    /**
     * Built on the first getInstance call and reused for the rest of the process, so every caller
     * shares one prefs object.
     */
    private static PreferenceUtils instance;
    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps two threads that make their first call at once from each building an
     * instance. The static application context is tried first and BWApplication.getInstance()
     * second; the application must exist before the first call, because a null context cannot open
     * the file.
     */
    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            Context context = BWApplication.applicationContext != null
                    ? BWApplication.applicationContext : BWApplication.getInstance();
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    /**
     * Each put opens its own editor and uses apply, which updates the in-memory values at once and
     * writes the file in the background; a getter called next sees the new value, but a process
     * killed before the write loses it. A null string removes the key, so its getter returns the
     * default.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * After removal a getter returns its default again, e.g. getIsSticky gives 0 for a removed pin
     * key.
     */
    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    // ---- account and login state ----

    public void saveAccount(String account) {
        putString(KEY_ACCOUNT, account);
    }

    public String getAccount() {
        // String getters default to "", so an unsaved value reads as empty text rather than null.
        return prefs.getString(KEY_ACCOUNT, "");
    }

    public void savePassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public String getPwd() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setLogout(boolean logout) {
        // Pairs with isLogout, whose true default counts a fresh install as logged out.
        putBoolean(KEY_LOGOUT, logout);
    }

    /**
     * True until a login has reached the main screen, and again after logout.
     */
    public boolean isLogout() {
        return prefs.getBoolean(KEY_LOGOUT, true);
    }

    public void saveFirstGo(boolean firstGo) {
        putBoolean(KEY_FIRST_GO, firstGo);
    }

    public void saveProtocol(boolean noProtocol) {
        // The value is stored as given: true means the agreement is still open, which is also
        // getProtocol's default on a fresh install.
        putBoolean(KEY_PROTOCOL, noProtocol);
    }

    /**
     * True while the service agreement has not been accepted.
     */
    public boolean getProtocol() {
        return prefs.getBoolean(KEY_PROTOCOL, true);
    }

    public void saveUserObjId(String userObjId) {
        // The per-chat keys below are built from this value at call time, so saving a different id
        // switches which chat flags are seen.
        putString(KEY_USER_OBJ_ID, userObjId);
    }

    public String getUserObjId() {
        return prefs.getString(KEY_USER_OBJ_ID, "");
    }

    /**
     * The current doctor as JSON (the UserData field names); "" clears it.
     */
    public void saveUserInfo(String userInfoJson) {
        putString(KEY_USER_INFO, userInfoJson);
    }

    /**
     * The saved doctor, or an empty UserData when nothing (or nothing readable) is saved.
     */
    public UserData getUserInfo() {
        // Empty text skips parsing and goes straight to the fallback.
        String json = prefs.getString(KEY_USER_INFO, "");
        if (!StringUtil.isEmpty(json)) {
            try {
                // A new Gson per read maps JSON field names onto UserData's fields; fromJson can
                // return null, e.g. for the text "null", hence the null check, and a parse error
                // is logged and also ends at the fallback.
                UserData data = new Gson().fromJson(json, UserData.class);
                if (data != null) return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Callers get a non-null object in every case, so an unsaved doctor shows up as empty
        // fields rather than null.
        return new UserData();
    }

    public void saveCheckStatus(int checkStatus) {
        putInt(KEY_CHECK_STATUS, checkStatus);
    }

    /**
     * -1 initial, 0 passed, 3 rejected; -1 before any login.
     */
    public int getCheckStatus() {
        return prefs.getInt(KEY_CHECK_STATUS, -1);
    }

    public void saveAssistId(int assistId) {
        putInt(KEY_ASSIST_ID, assistId);
    }

    /**
     * The assistant (sub-account) id, 0 when the doctor logged in himself.
     */
    public int getAssistId() {
        return prefs.getInt(KEY_ASSIST_ID, 0);
    }

    public void saveAssistName(String assistName) {
        putString(KEY_ASSIST_NAME, assistName);
    }

    public String getAssistName() {
        return prefs.getString(KEY_ASSIST_NAME, "");
    }

    // ---- token, cookie ----

    public void saveAccessToken(String accessToken) {
        putString(KEY_ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public void saveRefreshToken(String refreshToken) {
        putString(KEY_REFRESH_TOKEN, refreshToken);
    }

    public String getRrefreshToken() {
        // Reads the same key that saveRefreshToken writes, despite the getter's spelling.
        return prefs.getString(KEY_REFRESH_TOKEN, "");
    }

    public void saveTokenType(String tokenType) {
        putString(KEY_TOKEN_TYPE, tokenType);
    }

    public String getTokenType() {
        return prefs.getString(KEY_TOKEN_TYPE, "");
    }

    /**
     * The token lifetime in seconds.
     */
    public void saveExpiresIn(long expiresIn) {
        putLong(KEY_EXPIRES_IN, expiresIn);
    }

    public long getExpiresIn() {
        // Both lifetime values default to 0 when nothing is saved, so a fresh install has no
        // stored lifetime and no receive time.
        return prefs.getLong(KEY_EXPIRES_IN, 0L);
    }

    /**
     * When the token was received, in milliseconds.
     */
    public void saveCurrent_ExpiresIn(long time) {
        putLong(KEY_CURRENT_EXPIRES_IN, time);
    }

    public long getCurrent_ExpiresIn() {
        return prefs.getLong(KEY_CURRENT_EXPIRES_IN, 0L);
    }

    public void saveMyCookie(String cookie) {
        // Cookie and session id are stored as plain strings exactly as given.
        putString(KEY_MY_COOKIE, cookie);
    }

    public String getMyCookie() {
        return prefs.getString(KEY_MY_COOKIE, "");
    }

    public void saveSessionID(String sessionID) {
        putString(KEY_SESSION_ID, sessionID);
    }

    public String getSessionID() {
        return prefs.getString(KEY_SESSION_ID, "");
    }

    /**
     * Nothing saves a sale token, so this is "" and MSHttpPut sends no token headers.
     */
    public String getSaleToken() {
        return prefs.getString(KEY_SALE_TOKEN, "");
    }

    // ---- doctor profile ----

    public void saveNickname(String nickname) {
        putString(KEY_NICKNAME, nickname);
    }

    public String getNickName() {
        // Reads the key saveNickname writes; the two method names differ only in case.
        return prefs.getString(KEY_NICKNAME, "");
    }

    public void savePhoto(String photo) {
        putString(KEY_PHOTO, photo);
    }

    public String getPhoto() {
        return prefs.getString(KEY_PHOTO, "");
    }

    public void saveHospitalName(String hospitalName) {
        putString(KEY_HOSPITAL_NAME, hospitalName);
    }

    public String getHospitalName() {
        return prefs.getString(KEY_HOSPITAL_NAME, "");
    }

    public void saveInternetHospitalName(String name) {
        putString(KEY_INTERNET_HOSPITAL_NAME, name);
    }

    public String getInternetHospitalName() {
        return prefs.getString(KEY_INTERNET_HOSPITAL_NAME, "");
    }

    public void saveIdCardNumber(String idCardNumber) {
        putString(KEY_ID_CARD_NUMBER, idCardNumber);
    }

    public String getIdCardNumber() {
        return prefs.getString(KEY_ID_CARD_NUMBER, "");
    }

    /**
     * 0 not certified, 1 certifying, 2 certified, 3 rejected.
     */
    public void saveAuth_Status(int status) {
        putInt(KEY_AUTH_STATUS, status);
    }

    public int getAuth_Status() {
        // The 0 default is the not-certified state.
        return prefs.getInt(KEY_AUTH_STATUS, 0);
    }

    /**
     * Whether the qualification files are complete.
     */
    public void setCert(boolean cert) {
        putBoolean(KEY_CERT, cert);
    }

    public boolean isCert() {
        return prefs.getBoolean(KEY_CERT, false);
    }

    public void saveStudioId(int studioId) {
        putInt(KEY_STUDIO_ID, studioId);
    }

    public int getStudioId() {
        return prefs.getInt(KEY_STUDIO_ID, 0);
    }

    public void saveHXUserId(String hxUserId) {
        putString(KEY_HX_USER_ID, hxUserId);
    }

    public String getHXUserId() {
        // Holds the id that saveHXUserId stored; the per-chat keys use the hxId values passed in
        // by callers, not this one.
        return prefs.getString(KEY_HX_USER_ID, "");
    }

    public void saveServicePhone(String phone) {
        putString(KEY_SERVICE_PHONE, phone);
    }

    public String getServicePhone() {
        return prefs.getString(KEY_SERVICE_PHONE, "");
    }

    public void saveHelperPhone(String phone) {
        putString(KEY_HELPER_PHONE, phone);
    }

    public String getHelperPhone() {
        return prefs.getString(KEY_HELPER_PHONE, "");
    }

    /**
     * Whether the doctor has signed in (daily sign) today.
     */
    public void saveIsSign(boolean isSign) {
        putBoolean(KEY_IS_SIGN, isSign);
    }

    public boolean getIsSign() {
        // A stored flag only: nothing in this class clears it when the day changes.
        return prefs.getBoolean(KEY_IS_SIGN, false);
    }

    // ---- settings ----

    /**
     * Whether drug lists show the extra (commission) column; on by default.
     */
    public void saveIsDrugshow(boolean isDrugshow) {
        putBoolean(KEY_IS_DRUGSHOW, isDrugshow);
    }

    public boolean getIsDrugshow() {
        return prefs.getBoolean(KEY_IS_DRUGSHOW, true);
    }

    /**
     * Whether points are transferred automatically; on by default and after logout.
     */
    public void saveIntegral_Transfore(boolean on) {
        putBoolean(KEY_INTEGRAL_TRANSFORE, on);
    }

    public boolean getIs_Integral_Transfore() {
        // Reads the key saveIntegral_Transfore writes, although the getter's name differs.
        return prefs.getBoolean(KEY_INTEGRAL_TRANSFORE, true);
    }

    /**
     * Chinese-drug service: 0 not opened, 1 checking, 2 opened, 3 rejected.
     */
    public void saveChineseState(int state) {
        putInt(KEY_CHINESE_STATE, state);
    }

    public int getChineseState() {
        // Defaults to 0, the not-opened state.
        return prefs.getInt(KEY_CHINESE_STATE, 0);
    }

    /**
     * Whether prescribing starts with Chinese drugs.
     */
    public void saveChineseFirst(boolean chineseFirst) {
        putBoolean(KEY_CHINESE_FIRST, chineseFirst);
    }

    public boolean getChineseFirst() {
        return prefs.getBoolean(KEY_CHINESE_FIRST, false);
    }

    /**
     * Whether the X5 file reader is ready. Nothing sets it, so documents open the plain way.
     */
    public boolean getTbsInit() {
        return prefs.getBoolean(KEY_TBS_INIT, false);
    }

    // ---- per-chat flags of the current doctor ----

    /**
     * The pin time of a chat; 0 (or less) means not pinned.
     */
    public void saveIsSticky(String hxId, long time) {
        // Key example: userObjId "42" and hxId "abc" give "42_abc_IsSticky"; before any userObjId
        // is saved the key is "_abc_IsSticky", so flags set then are not found once a login saves
        // an id.
        putLong(getUserObjId() + "_" + hxId + SUFFIX_STICKY, time);
    }

    public long getIsSticky(String hxId) {
        // A chat with no saved pin, or whose key was removed, reads 0.
        return prefs.getLong(getUserObjId() + "_" + hxId + SUFFIX_STICKY, 0L);
    }

    public void saveIsNoInterruptions(String hxId, boolean noInterruptions) {
        // Same key scheme as the pin time, ending in "_isNoInterruptions".
        putBoolean(getUserObjId() + "_" + hxId + SUFFIX_NO_INTERRUPTIONS, noInterruptions);
    }

    public boolean getIsNoInterruptions(String hxId) {
        // Defaults to false for chats never set.
        return prefs.getBoolean(getUserObjId() + "_" + hxId + SUFFIX_NO_INTERRUPTIONS, false);
    }

    /**
     * The id of the doctor's current call, kept per doctor.
     */
    public void saveCallId(String userObjId, String callId) {
        // This key takes the doctor id from the caller and adds no "_" before the suffix: "42"
        // gives "42_callId". A null callId removes the key.
        putString(userObjId + SUFFIX_CALL_ID, callId);
    }
}
