/*
 * Describes one check item inside a schedule, parsed by Gson from keys that arrive either as
 * itemId/itemName or as checkId/checkName. The getters treat each pair as aliases. Each returns
 * its own field when it is non-empty, otherwise its partner, otherwise an empty string. Code
 * reading either name therefore gets the same value whichever key the server sent.
 */
package com.elrivia.be.act.followup.model;

import com.elrivia.be.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SheetBean implements Serializable{
    @SerializedName("itemId")
    private String itemId;
    @SerializedName("itemName")
    private String itemName;
    @SerializedName("checkId")
    private String checkId;
    @SerializedName("checkName")
    private String checkName;
    @SerializedName("finished")
    private boolean finished;
    private boolean sent;

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getItemId() {

        // Example: with itemId null and checkId "7", this returns "7". With both empty, it returns
        // "".
        if (!StringUtil.isEmpty(itemId)){
            return itemId;
        }else {
            return StringUtil.isEmpty(checkId)?"":checkId;
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {

        if (!StringUtil.isEmpty(itemName)){
            return itemName;
        }else {
            return StringUtil.isEmpty(checkName)?"":checkName;
        }
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCheckId() {
        if (!StringUtil.isEmpty(checkId)){
            return checkId;
        }else {
            return StringUtil.isEmpty(itemId)?"":itemId;
        }
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getCheckName() {
        if (!StringUtil.isEmpty(checkName)){
            return checkName;
        }else {
            return StringUtil.isEmpty(itemName)?"":itemName;
        }
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
