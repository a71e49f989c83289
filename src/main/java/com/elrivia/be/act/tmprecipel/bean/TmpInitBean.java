/*
 * Read-only pair of a pharmacy's int id and its name, exposed through getters.
 */
package com.elrivia.be.act.tmprecipel.bean;

public class TmpInitBean {
    private int pharmacyId;
    private String pharmacyName;

    public int getPharmacyId() {
        return pharmacyId;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }
}
