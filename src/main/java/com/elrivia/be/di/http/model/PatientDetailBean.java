/*
 * Read-only patient profile: name, gender, age, head image, mobile, id card, join time, label,
 * remarks, chief complaint, and allergy, previous and surgery histories.
 */
package com.elrivia.be.di.http.model;

public class PatientDetailBean {
    private String name;
    private String gender;
    /**
     * age is the only primitive field, so a missing value reads as 0, while the string fields read
     * as null; a 0 cannot be told apart from an absent age.
     */
    private int age;
    private String head;
    private String mobileNo;
    private String idcard;
    private String joinTime;
    private String labelName;
    private String remarks;
    private String chiefComplaint;
    private String allergicDrugsHis;
    private String previousHis;
    private String surgeryHis;

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getHead() {
        return head;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public String getAllergicDrugsHis() {
        return allergicDrugsHis;
    }

    public String getPreviousHis() {
        return previousHis;
    }

    public String getSurgeryHis() {
        return surgeryHis;
    }
}
