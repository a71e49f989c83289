/*
 * Read-only id, name and sort value of a follow-up template; this class does no ordering by sort.
 */
package com.elrivia.be.act.followup.bean;

public class FollowupTemplateBean {
    private String templateId;
    private String templateName;
    private int sort;

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getSort() {
        return sort;
    }
}
