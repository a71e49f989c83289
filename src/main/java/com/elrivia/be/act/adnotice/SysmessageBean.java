/*
 * Holds one system message entry: pkid, a numeric type, title, creation time and an unread flag.
 * It has getters only and no setters.
 */
package com.elrivia.be.act.adnotice;

public class SysmessageBean {
    private int pkid;
    private int type;
    private String title;
    private String createTime;
    private boolean isUnread;

    public int getPkid() {
        return pkid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isIsUnread() {
        return isUnread;
    }
}
