/*
 * Holds one row of a check-sheet list in eighteen private fields; thirteen have a getter and
 * setter, while chk_count, chk_type_id, hospital_id, mid and read_count only have setters. Setters
 * store values unchanged and nothing keeps related fields in step, so any derived display values
 * must be set by whoever fills the row.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** A patient's check (lab test) sheet; in the sorted list dataType 0 is a year header, 1 a sheet. */
public class ChkTypeData {

    private String chk_id;
    private String chk_remark;
    private String chk_time;
    /**
     * Because an int defaults to 0, a row whose dataType is never set reads as a year header, not
     * a sheet.
     */
    private int dataType;
    private String group_id;
    private String hospital_name;
    /**
     * Null until setItemList runs; the getter hands back the stored list itself, so edits made
     * through it show up in this row.
     */
    private List<ChkTypeItem> itemList;
    private String last_time;
    /**
     * monthDay and year are stored on their own; setting chk_time does not refresh them, so a
     * caller changing the time must reset both.
     */
    private String monthDay;
    private String name;
    /**
     * type is an int separate from dataType; the two are never compared or synced here.
     */
    private int type;
    private String year;
    /**
     * isUnread returns false until setUnread(true) is called.
     */
    private boolean unread;
    private int chk_count;
    private String chk_type_id;
    private String hospital_id;
    private String mid;
    private int read_count;

    public String getChk_id() {
        return chk_id;
    }

    public void setChk_id(String chk_id) {
        this.chk_id = chk_id;
    }

    public String getChk_remark() {
        return chk_remark;
    }

    public void setChk_remark(String chk_remark) {
        this.chk_remark = chk_remark;
    }

    public String getChk_time() {
        return chk_time;
    }

    public void setChk_time(String chk_time) {
        this.chk_time = chk_time;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public List<ChkTypeItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ChkTypeItem> itemList) {
        this.itemList = itemList;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getMonthDay() {
        return monthDay;
    }

    public void setMonthDay(String monthDay) {
        this.monthDay = monthDay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setChk_count(int chk_count) {
        this.chk_count = chk_count;
    }

    public void setChk_type_id(String chk_type_id) {
        this.chk_type_id = chk_type_id;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

}
