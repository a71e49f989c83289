/*
 * Holds four counts that Gson reads from snake_case JSON keys through @SerializedName, with plain
 * getters and setters.
 */
package com.elrivia.be.act.person.bean;

import com.google.gson.annotations.SerializedName;

public class PersonBean {
    /**
     * The counts are kept as Strings exactly as received, so callers must parse them to use them
     * as numbers. A key missing from the JSON leaves its field null.
     */
    @SerializedName("pay_count")
    private String payCount;
    @SerializedName("recipe_count")
    private String recipeCount;
    @SerializedName("reg_count")
    private String regCount;
    @SerializedName("zx_count")
    private String zxCount;

    public String getPayCount() {
        return payCount;
    }

    public void setPayCount(String payCount) {
        this.payCount = payCount;
    }

    public String getRecipeCount() {
        return recipeCount;
    }

    public void setRecipeCount(String recipeCount) {
        this.recipeCount = recipeCount;
    }

    public String getRegCount() {
        return regCount;
    }

    public void setRegCount(String regCount) {
        this.regCount = regCount;
    }

    public String getZxCount() {
        return zxCount;
    }

    public void setZxCount(String zxCount) {
        this.zxCount = zxCount;
    }
}
