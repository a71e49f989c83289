/*
 * One delivery entry: wlOrderState, wlCompanyName, wlOrderNo, signTime and drugTotalPrice as
 * strings, plus its DeliveryDrugItemBean lines and a list of LogisticeBean from the chineseorder
 * package.
 */
package com.elrivia.be.act.genetest.bean;

import com.elrivia.be.act.chineseorder.bean.LogisticeBean;

import java.util.List;

public class DeliveryListBean {
    private String wlOrderState;
    private String wlCompanyName;
    private String wlOrderNo;
    private String signTime;
    private String drugTotalPrice;
    /**
     * Null until assigned, so callers iterating it need a null check.
     */
    private List<DeliveryDrugItemBean> drugItems;
    /**
     * Null until assigned, like drugItems.
     */
    private List<LogisticeBean> logisticsList;

    public String getWlOrderState() {
        return wlOrderState;
    }

    public String getWlCompanyName() {
        return wlCompanyName;
    }

    public String getWlOrderNo() {
        return wlOrderNo;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getDrugTotalPrice() {
        return drugTotalPrice;
    }

    public List<DeliveryDrugItemBean> getDrugItems() {
        return drugItems;
    }

    public List<LogisticeBean> getLogisticsList() {
        return logisticsList;
    }
}
