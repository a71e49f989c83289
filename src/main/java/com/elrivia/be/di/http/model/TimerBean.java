/*
 * Plain data model for a named schedule with a day-of-week number and a list of RightBean entries,
 * each carrying a date, day of week, time, name and a check flag. The outer day of week has a
 * getter but no setter, so nothing in this class assigns it.
 */
package com.elrivia.be.di.http.model;

import java.util.List;

public class TimerBean {
    private String name;
    private int dayOfWeek;
    private List<RightBean> rightDatas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public List<RightBean> getRightDatas() {
        return rightDatas;
    }

    public void setRightDatas(List<RightBean> rightDatas) {
        this.rightDatas = rightDatas;
    }

    /**
     * One entry of the list, with accessors for all fields except the flag.
     */
    public static class RightBean {
        private String date;
        private int dayOfWeek;
        private int time;
        private String name;
        /**
         * Public and read or written directly on the object, since it has no getter or setter; it
         * starts false.
         */
        public boolean is_check;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
