/*
 * Reads "ishide" and "currentDate" from the launching intent and keeps the whole choice in the one
 * selCalendar field. The calendar view and, unless hidden, a 24-hour time picker both write into
 * that field through their listeners, and each change redraws the "已选" label. Either confirm
 * button formats selCalendar and hands it back, while the back arrow finishes without a result, so
 * the caller gets RESULT_CANCELED. findViews must run before setViews, because setViews uses the
 * views that findViews looks up.
 */
package com.elrivia.be.act.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择日期（或日期加时刻）。"ishide" 为 true 时隐藏时刻，只选日期；"currentDate" 为已选日期，
 * 打开时定位到它。确定后以 "time" 带回："yyyy-MM-dd"，或 "yyyy-MM-dd HH:mm"。
 */
public class ChooseTimeActivity extends BaseActivity {

    private boolean isHide = false;
    private CalendarView calendarView;
    private TimePicker timePicker;
    private TextView tv_selected;
    /**
     * 当前选中的日期和时刻
     */
    private final Calendar selCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.choose_time_activity);
        // This flag decides both whether the time picker is shown and which pattern getTimeStr
        // uses.
        isHide = getIntent().getBooleanExtra("ishide", false);
        String currentDate = getIntent().getStringExtra("currentDate");
        if (!StringUtil.isEmpty(currentDate)) {
            try {
                // A date-only pattern parses to midnight, so a supplied date opens the picker at
                // 00:00. Text that does not start with a date throws, and the catch keeps the
                // current moment instead. A value with a trailing time still parses, but that time
                // is dropped.
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(currentDate.trim());
                if (date != null)
                    selCalendar.setTime(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        findViews();
        setViews();
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText(isHide ? "选择日期" : "选择时间");
        ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setImageResource(R.drawable.topbar_back);
        left_iv.setOnClickListener(v -> finish());
        TextView right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setVisibility(View.VISIBLE);
        right_tv.setText("确定");
        right_tv.setOnClickListener(v -> backResult());
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        tv_selected = (TextView) findViewById(R.id.tv_selected);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> backResult());
    }

    private void setViews() {
        // Centers the calendar on the chosen day without animation, so the first screen shows the
        // preset date.
        calendarView.setDate(selCalendar.getTimeInMillis(), false, true);
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            selCalendar.set(Calendar.YEAR, year);
            // The listener's month is 0-based like Calendar.MONTH, so it is stored without an
            // offset.
            selCalendar.set(Calendar.MONTH, month);
            selCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            refreshSelected();
        });
        if (isHide) {
            timePicker.setVisibility(View.GONE);
        } else {
            timePicker.setVisibility(View.VISIBLE);
            // The 24-hour view matches the HH in the output pattern, so the label shows the hour
            // exactly as picked.
            timePicker.setIs24HourView(true);
            // The picker starts from selCalendar, so confirming without a change returns the same
            // hour and minute.
            timePicker.setHour(selCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(selCalendar.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                selCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selCalendar.set(Calendar.MINUTE, minute);
                refreshSelected();
            });
        }
        // Drawn once here so the label is filled before the user changes anything.
        refreshSelected();
    }

    private String getTimeStr() {
        // Month index 2 is written as "03", and hour 9 with minute 7 is written as "09:07".
        // Seconds are never shown.
        String pattern = isHide ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(selCalendar.getTime());
    }

    private void refreshSelected() {
        tv_selected.setText("已选：" + getTimeStr());
    }

    private void backResult() {
        Intent intent = new Intent();
        intent.putExtra("time", getTimeStr());
        setResult(RESULT_OK, intent);
        finish();
    }
}
