package com.elrivia.be.act.followup.bean;

import com.elrivia.be.act.followup.model.ScheduleBean;

import java.util.List;

/**
 * Patient/FollowupTemplateDetail: a follow-up plan template; each schedule carries its daysLater,
 * content and check items.
 */
public class TemplateDetailBean {
    private String templateName;
    private List<ScheduleBean> schedules;

    public String getTemplateName() {
        return templateName;
    }

    public List<ScheduleBean> getSchedules() {
        return schedules;
    }
}
