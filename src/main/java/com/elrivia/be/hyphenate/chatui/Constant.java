/*
 * Holds string keys and values shared across the chat UI, and inherits EaseConstant, so its
 * constants and EaseConstant's can be read through this one class. Each value is a plain string
 * that callers compare or use as a key. Changing a value therefore breaks matching with anything
 * that already stores or sends the old one. Several field names differ from their values, so code
 * on the other side must match the value, not the name.
 */
package com.elrivia.be.hyphenate.chatui;

import com.elrivia.be.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * These account state values are lower-case, unlike the upper-case ACTION_ values that follow.
     */
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    public static final String ACTION_DRCHECKSUCCESS_NOTIFY = "ACTION_DRCHECKSUCCESS_NOTIFY";
    public static final String ACTION_MEDICALCHECK_PLAN_NOTIFY = "ACTION_MEDICALCHECK_PLAN_NOTIFY";
    public static final String ACTION_PATIENT_COMPLETEDINFO_NOTIFY = "ACTION_PATIENT_COMPLETEDINFO_NOTIFY";
    /**
     * The name and value differ: the string compared elsewhere is ACTION_GeneDetection_ORDER_APP,
     * not ACTION_GOTOPATIENTDETAIL.
     */
    public static final String ACTION_GOTOPATIENTDETAIL = "ACTION_GeneDetection_ORDER_APP";
    public static final String ACTION_LESSBUY_NOTIFY = "ACTION_LESSBUY_NOTIFY";
    /**
     * The value is ACTION_RESEND_VIDEO, so matching on the field name's wording fails.
     */
    public static final String ACTION_RETRY_REALVIDEOCALL = "ACTION_RESEND_VIDEO";
    /**
     * This value is lower-case, like ACTION_GROUP_CHANAGED, while the other ACTION_ values are
     * upper-case.
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_PATIENT_NEWCHAT = "ACTION_PATIENT_NEWCHAT";
    /**
     * The HX_ prefix is only in the field names; each of these values starts with ACTION_, like
     * the constants above.
     */
    public static final String HX_ACTION_PRE_ORDER_APP = "ACTION_PRE_ORDER_APP";
    public static final String HX_ACTION_PRE_ORDER_PAID = "ACTION_PRE_ORDER_PAID";
    public static final String HX_ACTION_INVITATION_TO_BUY_MEDICINE = "ACTION_INVITATION_TO_BUY_MEDICINE";
    public static final String HX_ACTION_PATIENT_JOIN = "ACTION_PATIENT_JOIN";
    public static final String HX_ACTION_SERVICE_TIME_NOTIFY = "ACTION_SERVICE_TIME_NOTIFY";
    public static final String HX_ACTION_NO_REPLY_FOR_LONG_TIME = "ACTION_NO_REPLY_FOR_LONG_TIME";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    /**
     * These keys carry an em_ prefix, while the EXTRA_ keys below use short unprefixed values.
     */
    public static final String EM_CONFERENCE_OP = "em_conference_op";
    public static final String EM_CONFERENCE_ID = "em_conference_id";
    public static final String EM_CONFERENCE_PASSWORD = "em_conference_password";
    public static final String EM_MEMBER_NAME = "em_member_name";
    public static final String EM_CONFERENCE_TYPE = "em_conference_type";

    public static final String EXTRA_CONFERENCE_ID = "confId";
    /**
     * This value equals MSG_ATTR_CONF_PASS, so both names read or write the same entry in any map
     * they share.
     */
    public static final String EXTRA_CONFERENCE_PASS = "password";

    public static final String EXTRA_CONFERENCE_INVITER = "inviter";
    public static final String EXTRA_CONFERENCE_GROUP_ID = "group_id";
    public static final String EXTRA_CONFERENCE_IS_CREATOR = "is_creator";
    public static final String OP_REQUEST_TOBE_AUDIENCE = "request_tobe_audience";
    public static final String OP_REQUEST_TOBE_SPEAKER = "request_tobe_speaker";
    public static final String OP_INVITE = "invite";

    /**
     * Unlike the other attribute keys, msgtype has no prefix, so it can collide with any other key
     * named msgtype.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String MSG_ATTR_CONF_ID = "conferenceId";
    public static final String MSG_ATTR_CONF_PASS = "password";
    public static final String MSG_ATTR_EXTENSION = "msg_extension";
}
