/*
 * Read-only group of DutyDetailBean entries under one int day-of-week value.
 */
package com.elrivia.be.act.traditionalrecipe.bean;

import java.util.List;

public class DutyBean {
    private int dayOfWeek;
    private List<DutyDetailBean> doctors;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public List<DutyDetailBean> getDoctors() {
        return doctors;
    }
}
