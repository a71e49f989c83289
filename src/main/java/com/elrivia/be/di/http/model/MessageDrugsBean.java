/*
 * Read-only bundle of a chat target, patient name and head image, int ids, closed and charge
 * flags, and the list of DrugsBean lines.
 */
package com.elrivia.be.di.http.model;

import java.util.List;

public class MessageDrugsBean {
    private String to;
    private String hzName;
    private int buChatId;
    private String hzHead;
    private int mid;
    private boolean isClosed;
    private int medicalId;
    private boolean is_charge;
    /**
     * drugs stays null when it was never filled; check it before iterating.
     */
    private List<DrugsBean> drugs;

    public String getTo() {
        return to;
    }

    public String getHzName() {
        return hzName;
    }

    public int getBuChatId() {
        return buChatId;
    }

    public String getHzHead() {
        return hzHead;
    }

    public int getMid() {
        return mid;
    }

    /**
     * The boolean getters add "is" to field names that already start with is, giving isIsClosed
     * and isIs_charge.
     */
    public boolean isIsClosed() {
        return isClosed;
    }

    public int getMedicalId() {
        return medicalId;
    }

    public boolean isIs_charge() {
        return is_charge;
    }

    public List<DrugsBean> getDrugs() {
        return drugs;
    }
}
