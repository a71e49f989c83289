/*
 * Holds one notice: title, content, createtime, pkid and recive_type have getters and setters, and
 * the unread flag can only be set. recive_type is a bare int with no meanings defined here and
 * reads 0 when absent. createtime stays a String, so ordering notices by time needs parsing or a
 * shared fixed-width format.
 */
package com.elrivia.be.presenter.data;

public class NoticeData {

    private String content;
    private String createtime;
    private String pkid;
    private int recive_type;
    private String title;
    private boolean unread;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public int getRecive_type() {
        return recive_type;
    }

    public void setRecive_type(int recive_type) {
        this.recive_type = recive_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

}
