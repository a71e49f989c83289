/*
 * Read-only status record for a chat: two integer ids, a user id, name, head and label strings,
 * and closed and charge flags, all exposed through getters only.
 */
package com.elrivia.be.di.http.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so the whole object can be serialized, for example into
 * a Bundle.
 */
public class XhMessageStatus implements Serializable {
    private int mid;
    private int bu_chat_id;
    private String hzHxUserid;
    private String hz_name;
    private String hz_head;
    private String labelName;
    private boolean isClosed;
    private boolean is_charge;

    public int getMid() {
        return mid;
    }

    public int getBu_chat_id() {
        return bu_chat_id;
    }

    public String getHzHxUserid() {
        return hzHxUserid;
    }

    public String getHz_name() {
        return hz_name;
    }

    public String getHz_head() {
        return hz_head;
    }

    public String getLabelName() {
        return labelName;
    }

    public boolean isIsClosed() {
        return isClosed;
    }

    public boolean isIs_charge() {
        return is_charge;
    }
}
