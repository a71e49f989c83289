/*
 * Groups ScheduleBean entries under a year label kept as text; PlanDetailBean holds a list of
 * these.
 */
package com.elrivia.be.act.followup.bean;

import com.elrivia.be.act.followup.model.ScheduleBean;

import java.util.List;

public class YearScheduleBean {
    private String year;
    private List<ScheduleBean> schedules;

    public String getYear() {
        return year;
    }

    public List<ScheduleBean> getSchedules() {
        return schedules;
    }
}
