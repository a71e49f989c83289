/*
 * Holds one item of a prescription's drug list in fourteen private fields; common_name, drug_name,
 * qty and spec have getters and setters, and the other ten only have setters. Every setter stores
 * its argument unchanged.
 */
package com.elrivia.be.presenter.data;

import com.elrivia.be.di.http.model.StoreHouseBean;

import java.util.List;

public class ChufangItem {

    private String common_name;
    private String drug_name;
    /**
     * qty and price are strings, so any arithmetic on them needs a parse by the caller, and a
     * non-numeric value is stored as given.
     */
    private String qty;
    private String spec;
    /**
     * Both availability counts are ints kept apart from each other and from qty; they read 0 until
     * set.
     */
    private int availableQty;
    private int availableQty_B;
    private String drug_code;
    private String price;
    private boolean splitOrder;
    private String standard;
    private int status;
    /**
     * Stores the caller's list reference, not a copy, so later changes to that list are seen here.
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

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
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

    public void setSplitOrder(boolean splitOrder) {
        this.splitOrder = splitOrder;
    }

    public void setStandard(String standard) {
        this.standard = standard;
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
