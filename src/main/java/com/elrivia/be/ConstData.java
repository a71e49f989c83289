package com.elrivia.be;

/**
 * App-wide constants: backend addresses, prompt texts, special result codes and upload types.
 */
public class ConstData {
    // Backend address: set with the system property "elrivia.backend" (no path, no trailing slash).
    public static final String Host_URL = System.getProperty("elrivia.backend", "http://localhost:8700");
    public static final String GENERAL_URL = Host_URL + "/api/";

    // Shown before a function that needs the doctor's qualification to be certified.
    public static final String Au_Tip_Message = "您还未完成资质认证，认证通过后才能使用该功能";
    // Shown when a prescription is opened while the e-signature is not enabled.
    public static final String SIGN_TIPS = "您还未开通电子签名，开通后才能开具处方";

    // retcode meaning the patient no longer follows the doctor.
    public static final int CODE_NOT_FOCUS_INT = 2001;
    public static final String CODE_NOT_FOCUS = String.valueOf(CODE_NOT_FOCUS_INT);

    // "type" field of MasterData/uploadImage.
    public static final String TYPE_YSZZ = "yszz";// 医生资质/头像
    public static final String TYPE_YYZZ = "yyzz";// 营业执照
    public static final String TYPE_HJWZ = "hjwz";// 患教文章
    public static final String TYPE_PZCF = "pzcf";// 拍照处方
    public static final String TYPE_ZLJL = "zljl";// 诊疗记录
}
