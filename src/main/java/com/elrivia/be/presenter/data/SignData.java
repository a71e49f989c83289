/*
 * Holds the sign-in state as plain fields with paired getters and setters and no logic.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** The daily sign-in state: consecutive days, signed days and rules. */
public class SignData {

    /**
     * contDays is an int count, and an unset count reads as 0.
     */
    private int contDays;
    private String remark;
    /**
     * Holds the signed days as Integer values. The setter stores the caller's list, and an unset
     * list reads as null, not empty.
     */
    private List<Integer> signHisList;
    private String signRules;

    public int getContDays() {
        return contDays;
    }

    public void setContDays(int contDays) {
        this.contDays = contDays;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<Integer> getSignHisList() {
        return signHisList;
    }

    public void setSignHisList(List<Integer> signHisList) {
        this.signHisList = signHisList;
    }

    public String getSignRules() {
        return signRules;
    }

    public void setSignRules(String signRules) {
        this.signRules = signRules;
    }

}
