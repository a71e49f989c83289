/*
 * Plain data holder for one row of a XufangData: drug names and code, ordered and available
 * quantities, price and promotion values, a split-order flag, a status code, stock entries and two
 * warehouse names. Every field has a setter; only common_name, drug_name, qty and standard have
 * getters.
 */
package com.elrivia.be.presenter.data;

import com.elrivia.be.di.http.model.StoreHouseBean;

import java.util.List;

public class XufangItem {

    private String common_name;
    private String drug_name;
    /**
     * The int fields (qty, availableQty, availableQty_B, promotionNum, status) are 0 until set, so
     * 0 cannot tell "none" apart from "not filled".
     */
    private int qty;
    private String standard;
    private int availableQty;
    private int availableQty_B;
    private String drug_code;
    /**
     * Kept as text; nothing here parses it, so any number format is passed through as received.
     */
    private String price;
    private String promotionClass;
    private String promotionId;
    private int promotionNum;
    private boolean splitOrder;
    private int status;
    /**
     * The setter stores the given list reference; it is not copied, and it is null until set.
     */
    private List<StoreHouseBean> stocks;
    private String warehouseName;
    private String yfWarehouseName;

    public String getCommon_name() {
        return common_name;
    }

    public void setCommon_name(String common_name) {
        this.common_name = common_name;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setAvailableQty(int availableQty) {
        this.availableQty = availableQty;
    }

    public void setAvailableQty_B(int availableQty_B) {
        this.availableQty_B = availableQty_B;
    }

    public void setDrug_code(String drug_code) {
        this.drug_code = drug_code;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPromotionClass(String promotionClass) {
        this.promotionClass = promotionClass;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionNum(int promotionNum) {
        this.promotionNum = promotionNum;
    }

    public void setSplitOrder(boolean splitOrder) {
        this.splitOrder = splitOrder;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStocks(List<StoreHouseBean> stocks) {
        this.stocks = stocks;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public void setYfWarehouseName(String yfWarehouseName) {
        this.yfWarehouseName = yfWarehouseName;
    }

}
