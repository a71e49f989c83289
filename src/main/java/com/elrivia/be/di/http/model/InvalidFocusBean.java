package com.elrivia.be.di.http.model;

/**
 * Sent on the event bus (BusEvent id 14) when a patient who has unfollowed the doctor blocks an action.
 */
public class InvalidFocusBean {
    private int go_type;
    private String hz_name;
    private String mid;
    private int type;

    public InvalidFocusBean(int go_type, String hz_name, String mid, int type) {
        this.go_type = go_type;
        this.hz_name = hz_name;
        this.mid = mid;
        this.type = type;
    }

    public int getGo_type() {
        return go_type;
    }

    public String getHz_name() {
        return hz_name;
    }

    public String getMid() {
        return mid;
    }

    public int getType() {
        return type;
    }
}
