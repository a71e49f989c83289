package com.elrivia.be.di.http.model;

/**
 * One warehouse's stock of a drug; StocksUtls fills it by hand from the keys below.
 */
public class StoreHouseBean {
    private String warehouseName;
    private int availableQty;

    public static final String key_stocks = "stocks";
    public static final String key_warehouseName = "warehouseName";
    public static final String key_availableQty = "availableQty";

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public int getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(int availableQty) {
        this.availableQty = availableQty;
    }
}
