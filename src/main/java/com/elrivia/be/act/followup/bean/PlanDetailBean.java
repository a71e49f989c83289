/*
 * Read-only plan detail: the plan and patient details, start date and sending time, with the
 * schedules grouped by year through YearScheduleBean.
 */
package com.elrivia.be.act.followup.bean;

import java.util.List;

public class PlanDetailBean {
    private String planName;
    private String memberName;
    private int age;
    private String gender;
    private String startDate;
    private String sendingTime;
    /**
     * One entry per year, each holding that year's list of ScheduleBean entries.
     */
    private List<YearScheduleBean> years;

    public String getPlanName() {
        return planName;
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

    public String getStartDate() {
        return startDate;
    }

    public String getSendingTime() {
        return sendingTime;
    }

    public List<YearScheduleBean> getYears() {
        return years;
    }
}
