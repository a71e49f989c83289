/*
 * Holds one follow-up schedule entry that Gson fills from JSON, plus display fields set in code so
 * the same object can serve as a row in a multi-type list. Serializable lets it be put into an
 * Intent or Bundle. getItemType hands the stored mItemType to the list library, which picks the
 * row layout from it. Each entry carries its check items as SheetBean objects in items.
 */
package com.elrivia.be.act.followup.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrivia.be.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScheduleBean implements Serializable, MultiItemEntity {
    @SerializedName("scheduleId")
    private String scheduleId;
    boolean isSameYearToLast;
    /**
     * The JSON key is daysLater, while the field and its accessors say dayAfter, so renaming
     * either side changes what gets parsed.
     */
    @SerializedName("daysLater")
    private int dayAfter;
    @SerializedName("content")
    private String content;
    @SerializedName("isUpload")
    private boolean isUpload;
    @SerializedName("date")
    private String date;
    @SerializedName("finishType")
    private String finishType;
    @SerializedName("sent")
    private boolean sent;
    @SerializedName("filePaths")
    private List<String> filePaths;
    @SerializedName("items")
    private List<SheetBean> items;

    private String year;
    private String fullTime;//时间截全串

    //归属分类 时间 标签 或者是数据数据
    int mItemType;

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public boolean isSameYearToLast() {
        return isSameYearToLast;
    }

    public void setSameYearToLast(boolean sameYearToLast) {
        isSameYearToLast = sameYearToLast;
    }

    public int getDayAfter() {
        return dayAfter;
    }

    public void setDayAfter(int dayAfter) {
        this.dayAfter = dayAfter;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getFullTime() {
        return fullTime;
    }

    public void setFullTime(String fullTime) {
        this.fullTime = fullTime;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    public String getContent() {
        // Null and empty both come back as an empty string, so callers can set it on a TextView or
        // call string methods on it without a null check.
        return StringUtil.isEmpty(content) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFinishType() {
        return finishType;
    }

    public void setFinishType(String finishType) {
        this.finishType = finishType;
    }

    /**
     * Named isIsUpload because the field itself starts with "is". The JSON key isUpload is fixed
     * by the annotation, not by this method name.
     */
    public boolean isIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }


    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public List<SheetBean> getItems() {
        return items;
    }

    public void setItems(List<SheetBean> items) {
        this.items = items;
    }
}
