/*
 * One row of the follow-up tab, taken from FollowUpHomeBean.getList(); FollowPlanListActivity uses
 * planId for the detail screen, mid for the chat, and planId with scheduleId for the reminder
 * body.
 */
package com.elrivia.be.act.followup.bean;

import com.elrivia.be.act.followup.model.SheetBean;

import java.util.List;

public class FollowItemBean {
    private String planId;
    /**
     * Goes with planId into the reminder request body.
     */
    private String scheduleId;
    /**
     * An int, passed unchanged in the hz_mid extra when a chat opens.
     */
    private int mid;
    private String memberName;
    private int age;
    private String gender;
    private String planName;
    private String checkDate;
    private String content;
    private String finishType;
    private boolean send;
    private List<SheetBean> items;
    /**
     * The only field with a setter, so it is the one state the app can change on an instance;
     * every other field is read-only.
     */
    private boolean expand;

    public String getPlanId() {
        return planId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public int getMid() {
        return mid;
    }

    public String getMemberName() {
        return memberName;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getPlanName() {
        return planName;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public String getContent() {
        return content;
    }

    public String getFinishType() {
        return finishType;
    }

    public boolean isSend() {
        return send;
    }

    public List<SheetBean> getItems() {
        return items;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
