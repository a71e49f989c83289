package com.elrivia.be.hyphenate.easeui;

/**
 * Keys of the extras the chat screen is opened with, and the chat type values of "chatType".
 */
public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
}
