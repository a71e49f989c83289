/*
 * Integer ids carried in BusEvent.id, so EventBus subscribers can tell which notification an event
 * stands for. Subscribers compare the number alone: ContactsFragment, for example, reacts only
 * when event.id equals MAIN_UNRED_CONNACT. The constants cover 1 through 30, one value each.
 */
package com.elrivia.be.eventbus;

public class EventBusId {
    /**
     * UPDATE_MSGCOUNT holds 16 even though it is listed first. A new id must not reuse any value
     * here, or two kinds of event become the same to every subscriber.
     */
    public static final int UPDATE_MSGCOUNT=16;
    public static final int ReFresh_Emmessage_Status=1;
    public static final int HX_PUSH_NOTIFY = 2;
    public static final int Jude_Net = 3;
    public static final int Set_Data_Refesh = 4;
    public static final int DEL_RECIPE_ID = 5;
    public static final int BACKGROUND_ACTION = 6;
    public static final int Go_Show_Viedo = 7;
    public static final int Finish_Video = 8;
    public static final int Set_Finish_Video = 9;
    public static final int Set_Video_Headset_state = 10;
    public static final int MAIN_UNRED_CONNACT = 11;//IM关注(未读消息)
    public static final int ReFresh_Emmessage_Fee=12;
    public static final int ReFresh_Article=13;
    public static final int SHOW_INVALID_FOCUS=14;
    public static final int FISH_CHAT=15;
    public static final int Finish_Schedule=17;
    public static final int Retry_RealVideoCall=18;
    public static final int ACTION_GOTOPATIENTDETAIL=19;//点击语音电话按钮，跳转到患者详情
   public static final int  ACTION_PATIENT_COMPLETEDINFO_NOTIFY =20;//完善了患者的基本信息
   public static final int ACTION_LESSBUY_NOTIFY =21;//积分不足定时器通知
    public static final int HX_ACTION_PRE_ORDER_APP = 22;// 患者购买处方通知：
    public static final int HX_ACTION_NO_REPLY_FOR_LONG_TIME = 23;//   超过一段时间未回复
    public static final int HX_ACTION_SERVICE_TIME_NOTIFY = 24;//  服务时间剩余通知

    public static final int ACTION_CHANGE_SELFHOMEUI = 25;//  智能体编辑后刷新界面
    public static final int ACTION_REFRESH_CONSULTFRAGLIST = 26;//  刷新接诊列表
    public static final int ACTION_REFRESH_WESTDRUG = 27;//  刷新非常用西药列表
    public static final int ACTION_REFRESH_COMMONDRUG = 28;//  刷新非常用药列表
    public static final int UPDATE_CONSULT_UNREAD = 29;//  更新接诊页面聊天病人数
    //诊疗计划
    public static final int ACTION_MEDICALCHECK_PLAN_NOTIFY=30;//  检查申请状态改变
}
