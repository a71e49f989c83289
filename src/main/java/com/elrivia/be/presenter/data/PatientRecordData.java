/*
 * Implements MultiItemEntity so a multi-item adapter from the com.chad.library adapter library can
 * ask each row for getItemType and choose a layout from it. Both row kinds share this one class,
 * so a header row still carries every record field, left at null or 0 unless set.
 */
package com.elrivia.be.presenter.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** A row of a patient's record list: itemType 0 is a year-month header, 1 a record. */
public class PatientRecordData implements MultiItemEntity {

    private String content;
    private String cust_name;
    private String doctor_name;
    private List<FileData> fileList;
    private String hospital_name;
    /**
     * No setter exists for itemType, so it keeps the value the constructor gave.
     */
    private int itemType;
    /**
     * The day and the hour-minute are kept as two separate Strings, and nothing here combines or
     * parses them.
     */
    private String rcd_time_d;
    private String rcd_time_hm;
    private int type;
    private String year_month;
    private String id;

    /**
     * With no no-arg constructor, every row is built with an explicit kind, e.g. new
     * PatientRecordData(0) for a header row.
     */
    public PatientRecordData(int itemType) {
        this.itemType = itemType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public List<FileData> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.fileList = fileList;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    /**
     * Returns the constructor's value unchanged; the adapter relies on this to pick the row's
     * layout.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public String getRcd_time_d() {
        return rcd_time_d;
    }

    public void setRcd_time_d(String rcd_time_d) {
        this.rcd_time_d = rcd_time_d;
    }

    public String getRcd_time_hm() {
        return rcd_time_hm;
    }

    public void setRcd_time_hm(String rcd_time_hm) {
        this.rcd_time_hm = rcd_time_hm;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getYear_month() {
        return year_month;
    }

    public void setYear_month(String year_month) {
        this.year_month = year_month;
    }

    public void setId(String id) {
        this.id = id;
    }

}
