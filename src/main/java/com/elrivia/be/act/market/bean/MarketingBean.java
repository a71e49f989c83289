/*
 * One promotion package in a list: id, name, price, sixRate, remark and filePath, all Strings with
 * no setters, so prices must be parsed before they can be compared or added.
 */
package com.elrivia.be.act.market.bean;

public class MarketingBean {
    private String id;
    private String name;
    private String price;
    private String sixRate;
    private String remark;
    private String filePath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSixRate() {
        return sixRate;
    }

    public String getRemark() {
        return remark;
    }

    public String getFilePath() {
        return filePath;
    }
}
