/*
 * Models one year-month group of records and its entries for MedicalRecordsAdapter. Both classes
 * implement MultiItemEntity with fixed item types, 0 for the group and 1 for a record, and the
 * adapter picks layouts by these values. The adapter's expandAll inserts subItems under the
 * header; months is never read there. subItems therefore has to be set through its setter before
 * expandAll has anything to insert.
 */
package com.elrivia.be.di.http.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One year-month group of a patient's records; its months are the rows shown under it.
 */
public class MedicalRecordsBean implements MultiItemEntity {
    private String yearMonth;
    private List<MonthsBean> months;
    private List<MonthsBean> subItems;

    public String getYearMonth() {
        return yearMonth;
    }

    public List<MonthsBean> getMonths() {
        return months;
    }

    public List<MonthsBean> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<MonthsBean> subItems) {
        this.subItems = subItems;
    }

    @Override
    public int getItemType() {
        // This must stay equal to MedicalRecordsAdapter.TYPE_GROUP, or headers are bound with the
        // wrong layout.
        return 0;
    }

    public static class MonthsBean implements MultiItemEntity {
        private int id;
        /**
         * type picks the label in MedicalRecordsAdapter: 0, 1 and 2 each have a name, and any
         * other value shows blank. zx matters only when type is 1.
         */
        private int type;
        private String zx;
        private String efileUrl;
        private boolean currentDoctor;
        private String createTime;
        private String doctorName;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getZx() {
            return zx;
        }

        public String getEfileUrl() {
            return efileUrl;
        }

        public boolean isCurrentDoctor() {
            return currentDoctor;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDoctorName() {
            return doctorName;
        }

        @Override
        public int getItemType() {
            // This must stay equal to MedicalRecordsAdapter.TYPE_RECORD, or records are bound with
            // the wrong layout.
            return 1;
        }
    }
}
