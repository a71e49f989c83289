/*
 * Read-only figures for one doctor. Identity fields are doctorId, doctorName, title, custName,
 * hospitalName and head. The int counts are memberNum, serviceNum, recipeNum, twNum, phoneNum,
 * videoNum and evaluateNum. rewardPrice and recipePrice are strings.
 */
package com.elrivia.be.di.http.model;

public class StudioPersonal {
    private int doctorId;
    private String doctorName;
    private String title;
    private String custName;
    private String hospitalName;
    private String head;
    /**
     * The counts are primitive ints, so a missing count reads as 0 and cannot be told apart from a
     * real zero.
     */
    private int memberNum;
    private int serviceNum;
    private int recipeNum;
    private int twNum;
    private int phoneNum;
    private int videoNum;
    private int evaluateNum;
    /**
     * Both prices are strings; parse them, for example with BigDecimal, before adding or
     * comparing.
     */
    private String rewardPrice;
    private String recipePrice;

    public int getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getTitle() {
        return title;
    }

    public String getCustName() {
        return custName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHead() {
        return head;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public int getServiceNum() {
        return serviceNum;
    }

    public int getRecipeNum() {
        return recipeNum;
    }

    public int getTwNum() {
        return twNum;
    }

    public int getPhoneNum() {
        return phoneNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getEvaluateNum() {
        return evaluateNum;
    }

    public String getRewardPrice() {
        return rewardPrice;
    }

    public String getRecipePrice() {
        return recipePrice;
    }
}
