/*
 * Two read-only flags, checkTips and serverTips, both false unless they were filled.
 */
package com.elrivia.be.di.http.model;

public class RedTipsBean {
    private boolean checkTips;
    private boolean serverTips;

    public boolean isCheckTips() {
        return checkTips;
    }

    public boolean isServerTips() {
        return serverTips;
    }
}
