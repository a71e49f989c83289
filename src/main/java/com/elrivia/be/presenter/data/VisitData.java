/*
 * Holds one consultation type's fee setting, filled by Gson from the keys named in
 * @SerializedName. It has getters only, so outside the JSON mapping its values stay at their
 * defaults.
 */
package com.elrivia.be.presenter.data;

import com.google.gson.annotations.SerializedName;

/** A consultation type's fee setting (Visit/DrVisits, Visit/patientVisit): visit_type 1 image-text, 2 phone, 3 offline, 4 video. */
public class VisitData {

    @SerializedName("pkid")
    private int pkid;
    @SerializedName("visit_type")
    private int visit_type;
    /**
     * is_open reads false when the key is missing, so a type that is not open and an absent flag
     * look the same.
     */
    @SerializedName("is_open")
    private boolean is_open;
    /**
     * dr_pay_money is an int, so fractional amounts cannot be held, and a missing key reads as 0.
     */
    @SerializedName("dr_pay_money")
    private int dr_pay_money;
    @SerializedName("pay_remark")
    private String pay_remark;

    public int getPkid() {
        return pkid;
    }

    public int getVisit_type() {
        return visit_type;
    }

    public boolean isIs_open() {
        return is_open;
    }

    public int getDr_pay_money() {
        return dr_pay_money;
    }

    public String getPay_remark() {
        return pay_remark;
    }

}
