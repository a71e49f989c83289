/*
 * Holds one appointment as the client sees it. It covers the patient (name, gender, age, head,
 * mobile), the kind of appointment (preType), where it stands (status), its dates, closing
 * details, a description with attached files, and the video length. It is a plain data holder with
 * paired getters and setters and no logic, so the meanings of preType and status are decided by
 * the code that reads them. Dates and times are strings, not parsed values.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** A patient's appointment (preType 2 phone, 3 face-to-face, 4 video) and its state. */
public class PreOrderData {

    private String pkid;
    private String name;
    private String gender;
    /**
     * age is an int, so an absent age reads as 0.
     */
    private int age;
    private String head;
    private String mobile;
    /**
     * The name is used as it stands; the accessors are getHz_hx_userid and setHz_hx_userid.
     */
    private String hz_hx_userid;
    /**
     * Nothing here rejects values outside 2, 3 and 4, and an unset type reads as 0, which matches
     * none of them.
     */
    private int preType;
    /**
     * status is an int with no meanings defined in this class. An unset status reads as 0.
     */
    private int status;
    /**
     * preDate, expectDate, createTime and closeTime are stored as text, so comparing or ordering
     * them needs parsing first. Any of them may be null.
     */
    private String preDate;
    private String expectDate;
    private String createTime;
    private String closeTime;
    /**
     * The accessors use the same spelling as the field: getClosingReson and setClosingReson.
     */
    private String closingReson;
    private String location;
    private String diseaseDesc;
    /**
     * Holds the attached files as FileData. The setter keeps the caller's list, not a copy.
     */
    private List<FileData> fileList;
    private String medicalId;
    private String zx;
    /**
     * video_duration is an int, and an absent value reads as 0.
     */
    private int video_duration;
    /**
     * Defaults to false. Its getter is isPatient_is_deleted, following the JavaBeans is- prefix
     * for booleans.
     */
    private boolean patient_is_deleted;

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHz_hx_userid() {
        return hz_hx_userid;
    }

    public void setHz_hx_userid(String hz_hx_userid) {
        this.hz_hx_userid = hz_hx_userid;
    }

    public int getPreType() {
        return preType;
    }

    public void setPreType(int preType) {
        this.preType = preType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPreDate() {
        return preDate;
    }

    public void setPreDate(String preDate) {
        this.preDate = preDate;
    }

    public String getExpectDate() {
        return expectDate;
    }

    public void setExpectDate(String expectDate) {
        this.expectDate = expectDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getClosingReson() {
        return closingReson;
    }

    public void setClosingReson(String closingReson) {
        this.closingReson = closingReson;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDiseaseDesc() {
        return diseaseDesc;
    }

    public void setDiseaseDesc(String diseaseDesc) {
        this.diseaseDesc = diseaseDesc;
    }

    public List<FileData> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.fileList = fileList;
    }

    public String getMedicalId() {
        return medicalId;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }

    public String getZx() {
        return zx;
    }

    public void setZx(String zx) {
        this.zx = zx;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public boolean isPatient_is_deleted() {
        return patient_is_deleted;
    }

    public void setPatient_is_deleted(boolean patient_is_deleted) {
        this.patient_is_deleted = patient_is_deleted;
    }

}
