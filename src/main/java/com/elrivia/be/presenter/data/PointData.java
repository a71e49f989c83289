/*
 * Holds a doctor's points account as plain mutable state. The summary figures and flags are all
 * kept as strings, and the detail rows sit in one list of PointItem. Each getter returns its field
 * exactly as set, with no parsing or checks, so a field that was never set reads as null. Nothing
 * here converts the numeric-looking figures, so callers must parse them before doing any
 * arithmetic.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** The doctor's points summary with its detail rows. */
public class PointData {

    /**
     * allowDelete and allowQuery are strings, not booleans, so a caller must compare their text.
     * An unset flag is null rather than false.
     */
    private String allowDelete;
    private String allowQuery;
    /**
     * The points figures from here down are all text. An amount such as "120" must be parsed
     * before any arithmetic, and a missing one reads as null.
     */
    private String availableIntegral;
    private String currentTime;
    private String deleteTime;
    private String integralBalancep;
    /**
     * One list holds both header rows (dateType 0) and entry rows (dateType 1). It stays null
     * until setItemList is called.
     */
    private List<PointItem> itemList;
    private String lastMonthKy;
    private String lastMonthZt;
    private String presentIntegral;
    private String thisMonthKy;
    private String thisMonthZt;
    private String ztIntegral;

    public String getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(String allowDelete) {
        this.allowDelete = allowDelete;
    }

    public String getAllowQuery() {
        return allowQuery;
    }

    public void setAllowQuery(String allowQuery) {
        this.allowQuery = allowQuery;
    }

    public String getAvailableIntegral() {
        return availableIntegral;
    }

    public void setAvailableIntegral(String availableIntegral) {
        this.availableIntegral = availableIntegral;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getIntegralBalancep() {
        return integralBalancep;
    }

    public void setIntegralBalancep(String integralBalancep) {
        this.integralBalancep = integralBalancep;
    }

    public List<PointItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getItemList.
     */
    public void setItemList(List<PointItem> itemList) {
        this.itemList = itemList;
    }

    public String getLastMonthKy() {
        return lastMonthKy;
    }

    public void setLastMonthKy(String lastMonthKy) {
        this.lastMonthKy = lastMonthKy;
    }

    public String getLastMonthZt() {
        return lastMonthZt;
    }

    public void setLastMonthZt(String lastMonthZt) {
        this.lastMonthZt = lastMonthZt;
    }

    public String getPresentIntegral() {
        return presentIntegral;
    }

    public void setPresentIntegral(String presentIntegral) {
        this.presentIntegral = presentIntegral;
    }

    public String getThisMonthKy() {
        return thisMonthKy;
    }

    public void setThisMonthKy(String thisMonthKy) {
        this.thisMonthKy = thisMonthKy;
    }

    public String getThisMonthZt() {
        return thisMonthZt;
    }

    public void setThisMonthZt(String thisMonthZt) {
        this.thisMonthZt = thisMonthZt;
    }

    public String getZtIntegral() {
        return ztIntegral;
    }

    public void setZtIntegral(String ztIntegral) {
        this.ztIntegral = ztIntegral;
    }

}
