/*
 * Gathers several flags and counts into one object: indexUnread, orderUnread and sign with getters
 * and setters, plus a UserData, evaluateNum and patientNum that can only be set. The booleans
 * default to false and the counts to 0 until they are set.
 */
package com.elrivia.be.presenter.data;

public class IndexInfoData {

    private boolean indexUnread;
    private boolean orderUnread;
    private boolean sign;
    /**
     * Keeps the reference it is given, so later changes made to that UserData elsewhere also show
     * here.
     */
    private UserData doctorData;
    private int evaluateNum;
    private int patientNum;

    public boolean isIndexUnread() {
        return indexUnread;
    }

    public void setIndexUnread(boolean indexUnread) {
        this.indexUnread = indexUnread;
    }

    public boolean isOrderUnread() {
        return orderUnread;
    }

    public void setOrderUnread(boolean orderUnread) {
        this.orderUnread = orderUnread;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setDoctorData(UserData doctorData) {
        this.doctorData = doctorData;
    }

    public void setEvaluateNum(int evaluateNum) {
        this.evaluateNum = evaluateNum;
    }

    public void setPatientNum(int patientNum) {
        this.patientNum = patientNum;
    }

}
