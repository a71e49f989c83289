/*
 * Immutable pair of a label and an int day of week; only the name has a getter.
 */
package com.elrivia.be.di.http.model;

public class DayWeekBean {
    private String name;
    private int dayOfWeek;

    public DayWeekBean(String name, int dayOfWeek) {
        this.name = name;
        this.dayOfWeek = dayOfWeek;
    }

    public String getName() {
        return name;
    }
}
