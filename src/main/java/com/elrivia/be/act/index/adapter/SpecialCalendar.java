/*
 * Helpers for laying out a month grid: a leap-year test, the number of days in a month, and the
 * weekday column of a month's first day.
 */
package com.elrivia.be.act.index.adapter;

import java.util.Calendar;

public class SpecialCalendar {
    private int daysOfMonth = 0;
    private int dayOfWeek = 0;

    /**
     * Century years count only when divisible by 400, other years when divisible by 4; 1900 gives
     * false, 2000 gives true.
     */
    public boolean isLeapYear(int year) {
        if (year % 100 == 0 && year % 400 == 0) {
            return true;
        } else return year % 100 != 0 && year % 4 == 0;
    }

    /**
     * Months run from 1 to 12; any other value leaves the field as the last call set it, which is
     * 0 before any call.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapyear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
        }
        return daysOfMonth;
    }

    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; DAY_OF_WEEK runs from Sunday=1 to
        // Saturday=7, so the result is 0 for Sunday through 6 for Saturday.
        cal.set(year, month - 1, 1);
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
    }
}
