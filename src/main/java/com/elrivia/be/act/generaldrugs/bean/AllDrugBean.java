/*
 * Read-only drug record. Every value is a String except the promotion flag, so price and stocks
 * stay as text and any arithmetic on them needs parsing by the caller.
 */
package com.elrivia.be.act.generaldrugs.bean;

public class AllDrugBean {
    private String drugId;
    private String drugName;
    private String commonName;
    /**
     * Held as text as received; this class checks no number format.
     */
    private String price;
    private String standard;
    private String sixRate;
    private String warehouseName;
    private String stocks;
    private String producer;
    private String type;
    private boolean isPromotion;
    private String promotionRemark;
    private String picPath;

    public String getDrugId() {
        return drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getPrice() {
        return price;
    }

    public String getStandard() {
        return standard;
    }

    public String getSixRate() {
        return sixRate;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public String getStocks() {
        return stocks;
    }

    public String getProducer() {
        return producer;
    }

    public String getType() {
        return type;
    }

    /**
     * Named isIsPromotion because the field itself is called isPromotion; callers must use this
     * name to read the flag.
     */
    public boolean isIsPromotion() {
        return isPromotion;
    }

    public String getPromotionRemark() {
        return promotionRemark;
    }

    public String getPicPath() {
        return picPath;
    }
}
