/*
 * Read-only holder of two member id strings, a name and a head string, two int ids and two flags.
 * The flag getters are named isIsClosed and isIsCharge.
 */
package com.elrivia.be.act.chinesedrug.model;

public class SendCnDrugResultBean {
    private String memberHxId;
    private String memberId;
    private String hzName;
    private String hzHead;
    private int buChatId;
    private int medicalId;
    /**
     * Plain booleans, so both read as false when unset.
     */
    private boolean isClosed;
    private boolean isCharge;

    public String getMemberHxId() {
        return memberHxId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getHzName() {
        return hzName;
    }

    public String getHzHead() {
        return hzHead;
    }

    public int getBuChatId() {
        return buChatId;
    }

    public int getMedicalId() {
        return medicalId;
    }

    public boolean isIsClosed() {
        return isClosed;
    }

    public boolean isIsCharge() {
        return isCharge;
    }
}
