/*
 * Holds the full text of one system notice: title, creator, creation time and content. It has
 * getters only and no identifier.
 */
package com.elrivia.be.act.adnotice.model;

public class SysNoticeInfoBean {
    private String title;
    private String createUser;
    private String createTime;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
