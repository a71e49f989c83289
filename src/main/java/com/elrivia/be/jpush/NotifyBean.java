package com.elrivia.be.jpush;

import java.io.Serializable;

/**
 * A push/chat notification as posted on EventBus (ids 2, 21, 22, 23). Filled by Gson, so the
 * field names are the JSON keys.
 */
public class NotifyBean implements Serializable {
    private String action;// e.g. ACTION_NO_REPLY_FOR_LONG_TIME
    private String notifyText;
    private int mid;// patient member id
    private int orderId;// schedule order id
    private int recipeId;
    private String recipeStatus;
    private String recipePayStatus;
    private String zx;// "z": Chinese prescription, otherwise Western

    public String getAction() {
        return action;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public int getMid() {
        return mid;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public String getRecipeStatus() {
        return recipeStatus;
    }

    public String getRecipePayStatus() {
        return recipePayStatus;
    }

    public String getZx() {
        return zx;
    }
}
