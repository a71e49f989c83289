/*
 * Holds one alert record in seven private fields that are only written here, each setter storing
 * its value unchanged. Until set, the flag reads false, the two ints 0 and the four strings null.
 */
package com.elrivia.be.presenter.data;

public class AlertData {

    private boolean alert;
    private String content;
    private String member_name;
    private String mid;
    private int msg_id;
    private int msg_source;
    private String recordId;

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_source(int msg_source) {
        this.msg_source = msg_source;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

}
