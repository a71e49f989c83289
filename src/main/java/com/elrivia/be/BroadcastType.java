/*
 * String constants used as broadcast action names shared between senders and receivers across the
 * app; each value equals its field name, so an action can be matched by the literal text or by the
 * constant.
 */
package com.elrivia.be;

/**
 * Holds only static constants and is never instantiated in the code here.
 */
public class BroadcastType {

    //刷新列表
    public static final String BROADCAST_REFRESH_UNREAD = "BROADCAST_REFRESH_UNREAD";
    public static final String BROADCAST_REFRESH_RECORD = "BROADCAST_REFRESH_RECORD";
    public static final String BROADCAST_REFRESH_DRUG = "BROADCAST_REFRESH_DRUG";
    public static final String BROADCAST_REFRESH_DISEASE = "BROADCAST_REFRESH_DISEASE";
    public static final String BROADCAST_REFRESH_ARTICLE = "BROADCAST_REFRESH_ARTICLE";
    public static final String BROADCAST_REFRESH_SCHEDULE = "BROADCAST_REFRESH_SCHEDULE";
    public static final String BROADCAST_REFRESH_BANKLIST = "BROADCAST_REFRESH_BANKLIST";


    //发出广播，无网络状态下 登录成功刷新首页
    public static final String BROADCAST_CONFICT = "BROADCAST_CONFICT";
    //个人积分成就-刷新接口
    public static final String  BROADCAST_REFRESH_MINESCORE = "BROADCAST_REFRESH_MINESCORE";
    //个人信息，刷新接口
    public static final String BROADCAST_REFRESH_USERINFO = "BROADCAST_REFRESH_USERINFO";
    //我的病人
    public static final String BROADCAST_REFRESH_MINEPATIENT = "BROADCAST_REFRESH_MINEPATIENT";
    //新病例
    public static final String BROADCAST_REFRESH_NEWPATIENT = "BROADCAST_REFRESH_NEWPATIENT";
}
