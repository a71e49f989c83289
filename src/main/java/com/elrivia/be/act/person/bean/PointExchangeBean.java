/*
 * Holds the amounts of a points exchange that Gson reads from JSON, kept as Strings with plain
 * getters and setters. Because it implements Serializable, it can be passed whole in an Intent
 * extra or a Bundle.
 */
package com.elrivia.be.act.person.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointExchangeBean implements Serializable {

    /**
     * The money values are kept as text exactly as received, so callers must parse them before
     * doing any arithmetic.
     */
    @SerializedName("aftertaxmoney")
    private String aftertaxmoney;
    @SerializedName("drawmoney")
    private String drawmoney;
    @SerializedName("paytaxesmoney")
    private String paytaxesmoney;
    /**
     * The JSON key "poString_num" is what fills pointNum, so renaming the Java field is harmless,
     * but changing the annotation value would stop the field from being filled.
     */
    @SerializedName("poString_num")
    private String pointNum;

    public String getAftertaxmoney() {
        return aftertaxmoney;
    }

    public void setAftertaxmoney(String aftertaxmoney) {
        this.aftertaxmoney = aftertaxmoney;
    }

    public String getDrawmoney() {
        return drawmoney;
    }

    public void setDrawmoney(String drawmoney) {
        this.drawmoney = drawmoney;
    }

    public String getPaytaxesmoney() {
        return paytaxesmoney;
    }

    public void setPaytaxesmoney(String paytaxesmoney) {
        this.paytaxesmoney = paytaxesmoney;
    }

    public String getPointNum() {
        return pointNum;
    }

    public void setPointNum(String pointNum) {
        this.pointNum = pointNum;
    }
}
