/*
 * Builds a two-level schedule list: header rows and entry rows share this one type, and a row can
 * hold child rows of the same type in itemList. The row kind is fixed when the object is built.
 */
package com.elrivia.be.presenter.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** A schedule row: itemType 0 is a location header, 1 a week/time entry. */
public class DrScheduleData implements MultiItemEntity {

    private List<DrScheduleData> itemList;
    /**
     * Set only by the constructor, with no setter, so a row cannot change kind later.
     */
    private int itemType;
    private String location;
    private String week;
    private String weekInfo;

    public DrScheduleData(int itemType) {
        this.itemType = itemType;
    }

    public List<DrScheduleData> getItemList() {
        return itemList;
    }

    public void setItemList(List<DrScheduleData> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeekInfo() {
        return weekInfo;
    }

    public void setWeekInfo(String weekInfo) {
        this.weekInfo = weekInfo;
    }

}
