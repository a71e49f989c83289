/*
 * Holds a point total, a delete flag and a begin date and end date that Gson reads from JSON, with
 * plain getters and setters.
 */
package com.elrivia.be.act.person.bean;

import com.google.gson.annotations.SerializedName;

public class PointByDataBean {
    /**
     * Kept as the raw int sent by the server. A missing key leaves the default value 0.
     */
    @SerializedName("allowDelete")
    private int allowDelete;
    /**
     * Read into a long, so a missing key gives 0 rather than null.
     */
    @SerializedName("point_num")
    private long pointNum;
    /**
     * Both dates stay unparsed Strings, so any formatting or comparison is left to the caller.
     */
    @SerializedName("txBeginDate")
    private String txBeginDate;
    @SerializedName("txEndDate")
    private String txEndDate;

    public int getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(int allowDelete) {
        this.allowDelete = allowDelete;
    }

    public long getPointNum() {
        return pointNum;
    }

    public void setPointNum(long pointNum) {
        this.pointNum = pointNum;
    }

    public String getTxBeginDate() {
        return txBeginDate;
    }

    public void setTxBeginDate(String txBeginDate) {
        this.txBeginDate = txBeginDate;
    }

    public String getTxEndDate() {
        return txEndDate;
    }

    public void setTxEndDate(String txEndDate) {
        this.txEndDate = txEndDate;
    }
}
