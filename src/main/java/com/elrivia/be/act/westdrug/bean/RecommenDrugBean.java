/*
 * Write-mostly drug record: only commodityId has a getter, and every other field can only be set
 * from outside. Price is text, while quantity and selCount are separate ints.
 */
package com.elrivia.be.act.westdrug.bean;

/**
 * A western drug picked for a recommendation, filled by hand in DoctorApi and PatientApi.
 */
public class RecommenDrugBean {
    private String commodityId;
    private int drugId;
    private String drugName;
    private String commonName;
    private String standard;
    private String price;
    private String producer;
    private String picPath;
    /**
     * Nothing in this class ties quantity to selCount; each keeps whatever value its setter was
     * given.
     */
    private int quantity;
    private int selCount;

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSelCount(int selCount) {
        this.selCount = selCount;
    }
}
