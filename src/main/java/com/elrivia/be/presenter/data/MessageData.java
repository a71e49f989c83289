/*
 * Holds one message as ten private fields, each with a setter and none with a getter here, so code
 * outside the class can read them only through reflection, such as a JSON mapper's. msgSource,
 * msgType and status are bare ints whose meanings are not defined here, and each reads as 0 when
 * unset; unread reads false until it is set.
 */
package com.elrivia.be.presenter.data;

public class MessageData {

    private String content;
    private String createtime;
    private String logo;
    private String mid;
    private String msgId;
    private int msgSource;
    private int msgType;
    private String name;
    private int status;
    private boolean unread;

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgSource(int msgSource) {
        this.msgSource = msgSource;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

}
