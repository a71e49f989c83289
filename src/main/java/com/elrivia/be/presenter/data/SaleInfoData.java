/*
 * Holds a seller's name with a sales amount and a sales count, all kept as strings.
 */
package com.elrivia.be.presenter.data;

public class SaleInfoData {

    /**
     * saleMoney and saleNum are text. Parse them before any arithmetic, and expect null when they
     * are unset.
     */
    private String saleMoney;
    private String saleNum;
    private String salerName;

    public String getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(String saleMoney) {
        this.saleMoney = saleMoney;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(String saleNum) {
        this.saleNum = saleNum;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

}
