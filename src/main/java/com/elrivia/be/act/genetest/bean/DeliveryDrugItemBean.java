package com.elrivia.be.act.genetest.bean;

/**
 * One drug line of a delivery: drugName, commonName, standard, qty, price and sixRate, all kept as
 * strings, so any arithmetic on qty or price needs parsing by the caller.
 */
public class DeliveryDrugItemBean {
    private String drugName;
    private String commonName;
    private String standard;
    private String qty;
    private String price;
    private String sixRate;

    public String getDrugName() {
        return drugName;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getStandard() {
        return standard;
    }

    public String getQty() {
        return qty;
    }

    public String getPrice() {
        return price;
    }

    public String getSixRate() {
        return sixRate;
    }
}
