/*
 * Read-only holder for a point total and a list of entries, each with request and arrival points
 * and times, plus a status, all stored as strings.
 */
package com.elrivia.be.di.http.model;

import java.util.List;

public class CashHisyoryBean {
    private int totalPoint;
    /**
     * items stays null when it was never filled; check it before iterating.
     */
    private List<ItemsBean> items;

    public int getTotalPoint() {
        return totalPoint;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String cashTime;
        private String cashPoint;
        private String arrival_point;
        private String arrival_time;
        /**
         * status is a raw string; callers decide what each value means.
         */
        private String status;

        public String getCashTime() {
            return cashTime;
        }

        public String getCashPoint() {
            return cashPoint;
        }

        public String getArrival_point() {
            return arrival_point;
        }

        public String getArrival_time() {
            return arrival_time;
        }

        public String getStatus() {
            return status;
        }
    }
}
