/*
 * Read-only fee settings: an opening flag, a free-times count and nested InfoBean details with
 * count, prices as strings and a set-time flag.
 */
package com.elrivia.be.di.http.model;

public class CaseFeeInfoBean {
    private boolean isOpening;
    private int freeTimes;
    /**
     * info stays null when it was never filled, so check getInfo() before reading the count or
     * prices.
     */
    private InfoBean info;

    public boolean isIsOpening() {
        return isOpening;
    }

    public int getFreeTimes() {
        return freeTimes;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int count;
        private String price;
        private String secondPrice;
        /**
         * As with isOpening, the getter keeps the field's "is" prefix, giving isIsSettime.
         */
        private boolean isSettime;

        public int getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }

        public String getSecondPrice() {
            return secondPrice;
        }

        public boolean isIsSettime() {
            return isSettime;
        }
    }
}
