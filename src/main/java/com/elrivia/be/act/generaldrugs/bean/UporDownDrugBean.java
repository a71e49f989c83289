/*
 * Drug record for a selectable list: the drug values are read-only Strings, and select is the only
 * field with a setter, the one state that can change on an instance.
 */
package com.elrivia.be.act.generaldrugs.bean;

public class UporDownDrugBean {
    private String drugId;
    private String drugName;
    private String drugCommonName;
    private String price;
    private String drugStandard;
    private String sixRate;
    private String producerName;
    /**
     * The stock count is kept as a String, like price and sixRate.
     */
    private String stockNum;
    private String deliveryType;
    private String filePath;
    private boolean select;

    public String getDrugId() {
        return drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getDrugCommonName() {
        return drugCommonName;
    }

    public String getPrice() {
        return price;
    }

    public String getDrugStandard() {
        return drugStandard;
    }

    public String getSixRate() {
        return sixRate;
    }

    public String getProducerName() {
        return producerName;
    }

    public String getStockNum() {
        return stockNum;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Sets the selection mark; no other field of the class can be changed after the object is
     * built.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
