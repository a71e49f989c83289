/*
 * Read-only drug line whose code, name, common name, standard and quantity are all strings.
 */
package com.elrivia.be.di.http.model;

public class DrugsBean {
    private String drugCode;
    private String drugName;
    /**
     * The field is spelled commoname, not commonName as in AllDrugsBean, so a parser that matches
     * field names needs this exact key.
     */
    private String commoname;
    private String standard;
    private String qty;

    public String getDrugCode() {
        return drugCode;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getCommoname() {
        return commoname;
    }

    public String getStandard() {
        return standard;
    }

    public String getQty() {
        return qty;
    }
}
