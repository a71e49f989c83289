/*
 * One row of the plan tab in FollowPlanListActivity; tapping the row opens PlanDetailActivity for
 * it. All fields are read-only.
 */
package com.elrivia.be.act.followup.bean;

public class MedicalCheckPlanBean {
    /**
     * Passed to PlanDetailActivity as the "planId" extra.
     */
    private String planId;
    private String headPortrait;
    private String memberName;
    private int age;
    private String gender;
    private String planName;
    private String createdDate;

    public String getPlanId() {
        return planId;
    }

    public String getHeadPortrait() {
        return headPortrait;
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

    public String getCreatedDate() {
        return createdDate;
    }
}
