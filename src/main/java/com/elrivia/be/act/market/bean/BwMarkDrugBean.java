/*
 * A package line with marketId, num and price. marketId can be set but has no getter, so it can
 * only be read reflectively, as by a serialiser.
 */
package com.elrivia.be.act.market.bean;

public class BwMarkDrugBean {
    private String marketId;
    private int num;
    private String price;

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
