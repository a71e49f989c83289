/*
 * Plain data holder for one drug entry, with strings for its code, names, standard, producer,
 * price, rate, picture path and quantity.
 */
package com.elrivia.be.di.http.model;

import java.io.Serializable;

/**
 * Serializable needs no extra code here, because every field is an int or a String.
 */
public class AllDrugsBean implements Serializable {
    private int drugId;
    private String drugCode;
    private String drugName;
    private String commonName;
    private String standard;
    private String producer;
    /**
     * price and sixRate have getters only, and like qty they are strings, so callers must parse
     * them before doing arithmetic.
     */
    private String price;
    private String sixRate;
    private String picPath;
    /**
     * qty, unlike price and sixRate, has a setter, so callers can change it after the bean is
     * filled.
     */
    private String qty;

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getPrice() {
        return price;
    }

    public String getSixRate() {
        return sixRate;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
