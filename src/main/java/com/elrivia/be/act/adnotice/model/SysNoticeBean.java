/*
 * Holds one system notice summary: pkid, numeric type, title, creator and creation time. Unlike
 * the boolean flags in the other beans, read_flag is kept as a String.
 */
package com.elrivia.be.act.adnotice.model;

public class SysNoticeBean {
    private int pkid;
    private int type;
    private String title;
    private String createUser;
    private String createTime;
    private String read_flag;

    public int getPkid() {
        return pkid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRead_flag() {
        return read_flag;
    }
}
