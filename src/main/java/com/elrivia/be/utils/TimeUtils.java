package com.elrivia.be.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the days of the current week.
 */
public class TimeUtils {

    /**
     * The date ("yyyy-MM-dd") of the given day of this week: 0 is Monday, 6 is Sunday.
     */
    public static String getYearMonthDay(int dayIndex) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, dayIndex - fromMonday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }
}
