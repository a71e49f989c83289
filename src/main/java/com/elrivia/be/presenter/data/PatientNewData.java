/*
 * Maps one patient from JSON, with @SerializedName pinning each field to its key so Java names
 * such as labelName or twCost can change while the keys stay fixed. Every field has only a getter
 * except isAttention, which also has a setter and is the only value code here can change after
 * parsing.
 */
package com.elrivia.be.presenter.data;

import com.google.gson.annotations.SerializedName;

/** One of the doctor's patients (Doctor/DrPatientList); the keys are those of the legacy patient lists. */
public class PatientNewData {

    @SerializedName("mid")
    private String mid;
    @SerializedName("membername")
    private String membername;
    @SerializedName("head")
    private String head;
    @SerializedName("gender")
    private String gender;
    @SerializedName("age")
    private int age;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("label_name")
    private String labelName;
    /**
     * The four costs are Strings, so arithmetic needs parsing, and a null or non-numeric value
     * must be handled by the caller.
     */
    @SerializedName("tw_cost")
    private String twCost;
    @SerializedName("tel_cost")
    private String telCost;
    @SerializedName("line_cost")
    private String lineCost;
    @SerializedName("video_cost")
    private String videoCost;
    /**
     * Annotated as is_attention; Gson matches the key, so the Java name can differ freely.
     */
    @SerializedName("is_attention")
    private boolean isAttention;

    public String getMid() {
        return mid;
    }

    public String getMembername() {
        return membername;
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

    public String getMobile() {
        return mobile;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getTwCost() {
        return twCost;
    }

    public String getTelCost() {
        return telCost;
    }

    public String getLineCost() {
        return lineCost;
    }

    public String getVideoCost() {
        return videoCost;
    }

    public boolean isIsAttention() {
        return isAttention;
    }

    public void setIsAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

}
