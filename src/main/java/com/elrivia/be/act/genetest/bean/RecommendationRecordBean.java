/*
 * Summary row for one record: recommendationId and memberId, member head, name, gender and age, a
 * drugName, createTime, and status and payStatus as separate strings. Read-only through getters;
 * age is the only numeric field and defaults to 0.
 */
package com.elrivia.be.act.genetest.bean;

public class RecommendationRecordBean {
    private String recommendationId;
    private String memberId;
    private String memberName;
    private String head;
    private String gender;
    private int age;
    private String drugName;
    private String createTime;
    private String status;
    private String payStatus;

    public String getRecommendationId() {
        return recommendationId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getHead() {
        return head;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public String getPayStatus() {
        return payStatus;
    }
}
