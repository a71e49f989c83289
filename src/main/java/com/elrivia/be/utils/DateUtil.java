package com.elrivia.be.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens use them: "yyyy-MM-dd" strings, plus the "year-month-day" form of the
 * date pickers in SelTimeUtils, whose month is zero-based (January is 0).
 */
public class DateUtil {
    private static final String YMD = "yyyy-MM-dd";
    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    // The earliest date the pickers offer, in picker form (1 January 2000).
    private static final String COMMON_START_TIME = "2000-0-1";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /**
     * Today, e.g. "2024-05-10".
     */
    public static String getCurrentDate() {
        return format(YMD).format(new Date());
    }

    /**
     * Now, e.g. "2024-05-10 14:03:09".
     */
    public static String getCurrentDateYMDHMS() {
        return format(YMDHMS).format(new Date());
    }

    /**
     * The first day of the current month, e.g. "2024-05-01".
     */
    public static String getCurMonthFirstDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return format(YMD).format(c.getTime());
    }

    /**
     * The same day one month ago, e.g. "2024-04-10".
     */
    public static String getLastMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return format(YMD).format(c.getTime());
    }

    public static String getCommonStartTime() {
        return COMMON_START_TIME;
    }

    /**
     * "yyyy-MM-dd" to the picker form, e.g. "2024-05-10" gives "2024-4-10". Text that is not a
     * date is returned unchanged.
     */
    public static String getRealTimeStr(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format(YMD).parse(date));
            return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Whole days from start to end ("yyyy-MM-dd"); negative when end is earlier, 0 on a parse
     * error.
     */
    public static int getDayBetween(String start, String end) {
        try {
            SimpleDateFormat f = format(YMD);
            long ms = f.parse(end).getTime() - f.parse(start).getTime();
            return (int) Math.round(ms / (24d * 60 * 60 * 1000));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when start ("yyyy-MM-dd") is later than end, i.e. the range is wrong.
     */
    public static boolean isErrorCompareTimer(String start, String end) {
        try {
            SimpleDateFormat f = format(YMD);
            return f.parse(start).after(f.parse(end));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the time is already past: "yyyy-MM-dd HH:mm(:ss)" against now, "yyyy-MM-dd"
     * against today. Text that is not a date counts as not expired.
     */
    public static boolean isExpired(String time) {
        if (StringUtil.isEmpty(time)) return false;
        String t = time.trim();
        for (String pattern : new String[]{YMDHMS, "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat f = format(pattern);
                f.setLenient(false);
                return f.parse(t).before(new Date());
            } catch (ParseException ignored) {
            }
        }
        try {
            SimpleDateFormat f = format(YMD);
            return f.parse(t).before(f.parse(getCurrentDate()));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A server time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddTHH:mm:ss" or "yyyy-MM-dd ...") shown as
     * its date "yyyy-MM-dd". Other text is returned unchanged.
     */
    public static String formateString2Date2(String time) {
        if (StringUtil.isEmpty(time)) return "";
        try {
            return format(YMD).format(format(YMD).parse(time.trim()));
        } catch (ParseException e) {
            return time;
        }
    }
}
