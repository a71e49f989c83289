/*
 * Gathers one record into a flat bean: patient name, age and gender, doctor and hospital names,
 * pay, refund and record status strings, recipe id and number, and two nested lists of DrugData
 * and FileData. Each private field has a getter and setter except medical_id, which can only be
 * set, while is_allbuy is a public field read and written directly. status, payStatus, payType,
 * refundStatus and type are free Strings, so any test of their values happens in callers.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** A prescription/visit record of a patient. */
public class MedicalRecordData {

    /**
     * Public and without accessors, unlike the other fields here; code reads and writes it
     * directly, so renaming it changes every such call site.
     */
    public boolean is_allbuy;
    private String check_result;
    private String createtime;
    private String docter_name;
    /**
     * drugList and drug_names are separate fields, and nothing here derives one from the other, so
     * they can disagree if only one is set.
     */
    private List<DrugData> drugList;
    private String drug_names;
    private String efileUrl;
    /**
     * setFileList keeps the caller's list reference, so changes made to that list later also show
     * in this record.
     */
    private List<FileData> fileList;
    private String head;
    private String hospital_name;
    /**
     * Primitive int, so a record without an age reads as 0 rather than as missing.
     */
    private int patient_age;
    private String patient_gender;
    private String patient_name;
    private String payStatus;
    private String payType;
    private String rcd_result;
    /**
     * Kept as a String and never parsed here, so its format is whatever was set.
     */
    private String rcd_time;
    private String recipe_id;
    private String recipe_no;
    private String refundStatus;
    /**
     * status, payStatus and refundStatus are independent Strings, and the bean enforces no
     * combination of them.
     */
    private String status;
    private String title;
    private String type;
    /**
     * Defaults to false, so a record that lacks this value reads as if the patient is not deleted.
     */
    private boolean patient_is_deleted;
    private String medical_id;

    public String getCheck_result() {
        return check_result;
    }

    public void setCheck_result(String check_result) {
        this.check_result = check_result;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDocter_name() {
        return docter_name;
    }

    public void setDocter_name(String docter_name) {
        this.docter_name = docter_name;
    }

    public List<DrugData> getDrugList() {
        return drugList;
    }

    public void setDrugList(List<DrugData> drugList) {
        this.drugList = drugList;
    }

    public String getDrug_names() {
        return drug_names;
    }

    public void setDrug_names(String drug_names) {
        this.drug_names = drug_names;
    }

    public String getEfileUrl() {
        return efileUrl;
    }

    public void setEfileUrl(String efileUrl) {
        this.efileUrl = efileUrl;
    }

    public List<FileData> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.fileList = fileList;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public int getPatient_age() {
        return patient_age;
    }

    public void setPatient_age(int patient_age) {
        this.patient_age = patient_age;
    }

    public String getPatient_gender() {
        return patient_gender;
    }

    public void setPatient_gender(String patient_gender) {
        this.patient_gender = patient_gender;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getRcd_result() {
        return rcd_result;
    }

    public void setRcd_result(String rcd_result) {
        this.rcd_result = rcd_result;
    }

    public String getRcd_time() {
        return rcd_time;
    }

    public void setRcd_time(String rcd_time) {
        this.rcd_time = rcd_time;
    }

    public String getRecipe_id() {
        return recipe_id;
    }

    public void setRecipe_id(String recipe_id) {
        this.recipe_id = recipe_id;
    }

    public String getRecipe_no() {
        return recipe_no;
    }

    public void setRecipe_no(String recipe_no) {
        this.recipe_no = recipe_no;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPatient_is_deleted() {
        return patient_is_deleted;
    }

    public void setPatient_is_deleted(boolean patient_is_deleted) {
        this.patient_is_deleted = patient_is_deleted;
    }

    public void setMedical_id(String medical_id) {
        this.medical_id = medical_id;
    }

}
