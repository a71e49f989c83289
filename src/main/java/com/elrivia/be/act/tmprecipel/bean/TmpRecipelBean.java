/*
 * Read-only record with an int id and eight text fields (zx, member name, age, gender, check
 * results, doctor name, creation time, qrcode), each with a getter and no setter.
 */
package com.elrivia.be.act.tmprecipel.bean;

public class TmpRecipelBean {
    private int recipeTempId;
    private String zx;
    private String memberName;
    /**
     * Age is held as text, like createTime below, so nothing here checks it as a number or date.
     */
    private String age;
    private String gender;
    private String checkResults;
    private String doctorName;
    private String createTime;
    private String qrcode;

    public int getRecipeTempId() {
        return recipeTempId;
    }

    public String getZx() {
        return zx;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getCheckResults() {
        return checkResults;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getQrcode() {
        return qrcode;
    }
}
