/*
 * Draws the current month as a vertical stack: a month title, a row of week-day labels starting
 * with 日, and a seven-column GridView of day cells. refreshData recomputes the year, month, today,
 * day count and first weekday, then has DayAdapter redraw. DayAdapter pads the grid with blank
 * cells before day 1 and paints signed days as filled circles. When today is signed and a listener
 * is set, refreshData also calls that listener.
 */
package com.elrivia.be.act.index.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.SpecialCalendar;

import java.util.Calendar;

/**
 * Sign-in calendar of the current month: the month title, the week days, and one cell per day,
 * the days found in BWApplication.signedHm (keyed by day of month) marked as signed. refreshData
 * redraws it from that map.
 */
public class SignDate extends LinearLayout {

    /**
     * Column order of the grid: cell n sits under WEEK[n % 7].
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final SpecialCalendar specialCalendar = new SpecialCalendar();
    private TextView tvMonth;
    private DayAdapter dayAdapter;
    private OnSignedSuccess onSignedSuccess;
    private int year;
    private int month;
    /**
     * Day of month, used to color today's cell and to look today up in signedHm.
     */
    private int today;
    /**
     * Number of blank cells placed before day 1 in the grid.
     */
    private int firstWeekday;
    private int daysOfMonth;

    public SignDate(Context context) {
        super(context);
        init(context);
    }

    public SignDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        tvMonth = new TextView(context);
        tvMonth.setGravity(Gravity.CENTER);
        tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMonth.setTextColor(ContextCompat.getColor(context, R.color.views_text_main));
        int pad = dp(10);
        tvMonth.setPadding(0, pad, 0, pad);
        addView(tvMonth, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout week = new LinearLayout(context);
        week.setOrientation(HORIZONTAL);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(context, R.color.views_text_sub));
            // Zero width with weight 1 gives each of the seven labels an equal share, matching the
            // grid's seven columns.
            week.addView(tv, new LayoutParams(0, dp(32), 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GridView gridView = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // All weeks of the month are shown; the page around it scrolls.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        gridView.setNumColumns(7);
        // A transparent selector, so tapping a cell shows no highlight.
        gridView.setSelector(new android.graphics.drawable.ColorDrawable(0));
        dayAdapter = new DayAdapter();
        gridView.setAdapter(dayAdapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // This call runs before any listener can be set, so this first pass never calls
        // OnSignedSuccess; call refreshData again after setOnSignedSuccess to get the
        // notification.
        refreshData();
    }

    public void setOnSignedSuccess(OnSignedSuccess onSignedSuccess) {
        this.onSignedSuccess = onSignedSuccess;
    }

    /**
     * Rebuilds the month from today's date and the signed days in BWApplication.signedHm.
     */
    public void refreshData() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March reads as 2 and becomes 3 here.
        month = calendar.get(Calendar.MONTH) + 1;
        today = calendar.get(Calendar.DATE);
        daysOfMonth = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(year), month);
        firstWeekday = specialCalendar.getWeekdayOfMonth(year, month);
        tvMonth.setText(year + "年" + month + "月");
        dayAdapter.notifyDataSetChanged();
        // The day number is autoboxed as the key, so on the 15th the map needs the key 15.
        if (onSignedSuccess != null && BWApplication.signedHm.containsKey(today)) {
            onSignedSuccess.OnSignedSuccess();
        }
    }

    private int dp(int value) {
        // Truncates the result; for example, 10dp at density 2.75 gives 27.5 and so 27 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, firstWeekday 3 and 30 days give 33 cells: three blanks, then days 1 to
            // 30.
            return firstWeekday + daysOfMonth;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled TextView when there is one; the background is reset on every
            // path, so a previous signed circle does not stay.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            tv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
            tv.setGravity(Gravity.CENTER);
            // With firstWeekday 3, positions 0 to 2 give days -2 to 0 and stay blank, and position
            // 3 gives day 1.
            int day = position - firstWeekday + 1;
            if (day < 1) {
                tv.setText("");
                tv.setBackground(null);
                return tv;
            }
            tv.setText(String.valueOf(day));
            // Signed days get a filled accent oval and white text, which takes priority over
            // today's accent text color.
            if (BWApplication.signedHm.containsKey(day)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(ContextCompat.getColor(getContext(), R.color.views_accent));
                tv.setBackground(circle);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.views_white));
            } else {
                tv.setBackground(null);
                tv.setTextColor(ContextCompat.getColor(getContext(),
                        day == today ? R.color.views_accent : R.color.views_text_main));
            }
            return tv;
        }
    }
}
