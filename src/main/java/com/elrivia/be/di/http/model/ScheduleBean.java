/*
 * Read-only data for one scheduled entry: pkid, mid and medical_id, patient name, head image,
 * mobile and hx user id, video duration, service date, preType and status codes, and prescription,
 * deleted and unread flags. unread is the only field with a setter, so it is the one value callers
 * can change after the bean is filled.
 */
package com.elrivia.be.di.http.model;

public class ScheduleBean {
    private int pkid;
    private int mid;
    private int medical_id;
    private String zx;
    private String patientName;
    private String patientHead;
    private String patient_mobile;
    private String hz_hx_userid;
    private int video_duration;
    private String serviceDate;
    private int preType;
    /**
     * preType and status are raw int codes whose meanings are decided by callers; an absent value
     * reads as 0.
     */
    private int status;
    private boolean isPrescription;
    private boolean deleted;
    private boolean unread;

    public int getPkid() {
        return pkid;
    }

    public int getMid() {
        return mid;
    }

    public int getMedical_id() {
        return medical_id;
    }

    public String getZx() {
        return zx;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientHead() {
        return patientHead;
    }

    public String getPatient_mobile() {
        return patient_mobile;
    }

    public String getHz_hx_userid() {
        return hz_hx_userid;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public int getPreType() {
        return preType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The getter keeps the field's "is" prefix, giving isIsPrescription.
     */
    public boolean isIsPrescription() {
        return isPrescription;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
