/*
 * Holds one chosen promotion package for a recommendation: marketId, marketPrice, num as a String
 * and the drugs as DrugData. Every field has a getter and a setter.
 */
package com.elrivia.be.act.market.bean;

import com.elrivia.be.presenter.data.DrugData;

import java.util.List;

/**
 * A promotion package picked for a recommendation, filled by hand in PatientApi.
 */
public class Markets {
    private String marketId;
    private String marketPrice;
    private String num;
    private List<DrugData> drugList;

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<DrugData> getDrugList() {
        return drugList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setDrugList(List<DrugData> drugList) {
        this.drugList = drugList;
    }
}
