/*
 * Pairs a pkid and display name with an isselect flag that reads false until setIsselect or
 * incoming data sets it. Nothing here keeps only one hospital selected.
 */
package com.elrivia.be.presenter.data;

/** A hospital, or a branch where the doctor sees patients. */
public class HospitalData {

    private String pkid;
    private String name;
    private boolean isselect;

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

}
