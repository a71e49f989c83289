/*
 * Holds one system message: pkid, a numeric type, title, creation time and a businessIds string.
 * Its values are read through getters only.
 */
package com.elrivia.be.act.adnotice.model;

public class SysmsgBean {
    private int pkid;
    private int type;
    private String title;
    private String createTime;
    private String businessIds;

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

    public String getBusinessIds() {
        return businessIds;
    }
}
