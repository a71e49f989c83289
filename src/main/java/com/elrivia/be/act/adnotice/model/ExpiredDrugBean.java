/*
 * Describes one patient row of the expiring-prescription list together with that patient's drugs.
 * Each DrugsBean gives a drug name, a quantity as text and a day count. ExpiredDrugPatientListAty
 * drops any row whose drugs list is null or empty.
 */
package com.elrivia.be.act.adnotice.model;

import java.util.List;

public class ExpiredDrugBean {
    private int mid;
    private int buChatId;
    private String hzName;
    private String hzHead;
    private String hzHxuserId;
    private String orderTime;
    private boolean isClosed;
    private boolean is_charge;
    private List<DrugsBean> drugs;
    /**
     * This field is public and has no accessors, so callers read and write it directly.
     */
    public boolean isExpand;

    public int getMid() {
        return mid;
    }

    public int getBuChatId() {
        return buChatId;
    }

    public String getHzName() {
        return hzName;
    }

    public String getHzHead() {
        return hzHead;
    }

    public String getHzHxuserId() {
        return hzHxuserId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public boolean isIsClosed() {
        return isClosed;
    }

    public boolean isIs_charge() {
        return is_charge;
    }

    public List<DrugsBean> getDrugs() {
        return drugs;
    }

    public static class DrugsBean {
        private String drugName;
        private String qty;
        private int days;

        public String getDrugName() {
            return drugName;
        }

        public String getQty() {
            return qty;
        }

        public int getDays() {
            return days;
        }
    }
}
