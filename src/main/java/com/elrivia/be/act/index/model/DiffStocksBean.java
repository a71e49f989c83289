/*
 * Pairs a drug name with a stock name through plain getters and setters with no checks, so either
 * may be null.
 */
package com.elrivia.be.act.index.model;

public class DiffStocksBean {
    private String drugName;
    private String stockName;

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }
}
