/*
 * Shows a year-month-day wheel picker whose header tells how many days the highlighted date lies
 * after a start date. The header updates as the wheels move, and the picker reports the chosen
 * "yyyy-MM-dd" string together with that day gap. Three pieces of static state are shared across
 * the picker's callbacks: dayAfterStr, titleTv and pickerView. They are filled while
 * selectTimeWithDayTip builds the picker, and the dismiss listener clears titleTv and pickerView.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elrivia.be.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TimeUtil {

    /**
     * Shared "yyyy-MM-dd" formatter, used both to parse the incoming strings and to format the
     * dates the picker reports.
     */
    public static SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    /**
     * Header text to show when the custom layout is created, computed from the initial date before
     * the builder is set up.
     */
    public static String dayAfterStr;
    /**
     * Points at the header view of the open picker, so the change listener can rewrite it; the
     * picker's dismissal sets it to null.
     */
    public static TextView titleTv;

    public static void selectTimeWithDayTip(Context mContext, String title,
                                            String star, String end, String currentDate,
                                            final SelTimeListener selTimeListener) {

        // Returns without showing anything if any of the three dates is empty by
        // StringUtil.isEmpty, which also treats "null" as empty.
        if (StringUtil.isEmpty(star) || StringUtil.isEmpty(end) || StringUtil.isEmpty(currentDate))
            return;
        // The sign of the gap from star to currentDate picks the header: 0 gives "当天", 3 gives
        // "3天后", and a negative value falls back to the title.
        int day = DateUtil.getDayBetween(star, currentDate);
        if (day == 0) {
            dayAfterStr = "当天";
        } else if (day > 0) {
            dayAfterStr = day + "天后";
        } else {
            dayAfterStr = title;
        }


        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        // If a string cannot be parsed, the stack trace is printed and the remaining Calendars
        // keep the current time. A null result from parse would instead throw from requireNonNull,
        // which this catch does not handle.
        try {
            Date startDay = format.parse(star);
            startDate.setTime(Objects.requireNonNull(startDay));
            Date endDay = format.parse(end);
            endDate.setTime(Objects.requireNonNull(endDay));
            Date currentDay = format.parse(currentDate);
            selectedDate.setTime(Objects.requireNonNull(currentDay));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        final TimePickerBuilder selDateBuilder = new TimePickerBuilder(
                mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {// 选中事件回调
                // The returned gap is measured from star to the chosen date, the same measure the
                // header uses.
                int dayGap = DateUtil.getDayBetween(star, format.format(date));
                selTimeListener.selTimeResult(format.format(date), dayGap);
            }
        })
                .setType(new boolean[]{true, true, true, false, false,
                        false})// 只显示年月日
                .setCancelText("取消")// 取消按钮文字
                .setSubmitText("确定")// 确认按钮文字
                .setContentTextSize(18)// 滚轮文字大小
                .setTitleSize(20)// 标题文字大小
                .setTitleText(title)// 标题文字
                .setOutSideCancelable(true)// 点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)// 是否循环滚动 true 无限滚动 false 不是循环模式
                .setItemVisibleCount(5)
                .isAlphaGradient(true)  //渐变切换选择字体大小
                .setLineSpacingMultiplier(2.5f)
                .setTitleColor(
                        ContextCompat.getColor(mContext, R.color.text_black))// 标题文字颜色
                .setSubmitColor(
                        ContextCompat.getColor(mContext, R.color.text_mainblue))// 确定按钮文字颜色
                .setCancelColor(
                        ContextCompat.getColor(mContext, R.color.text_gray))// 取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)// 标题背景颜色
                .setBgColor(Color.WHITE)// 滚轮背景颜色
                .setDate(selectedDate)// 默认选中当前时间
                .setRangDate(startDate, endDate)// 起始终止年月日设定
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v
                                .findViewById(R.id.sure);
                        TextView tvCancel = (TextView) v
                                .findViewById(R.id.cancel);
                        // Stored in the static field rather than a local because the change
                        // listener below writes to this view later.
                        titleTv = (TextView) v.findViewById(R.id.tv_other);

                        titleTv.setText(dayAfterStr);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // returnData sends the wheel value to onTimeSelect before dismiss
                                // closes the picker.
                                pickerView.returnData();
                                pickerView.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });


                    }

                })
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)// 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false);

        // Runs as the wheels move. A gap below zero shows "请选择", zero shows "当天", and for example
        // 2 shows "2天后".
        selDateBuilder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() { //年月变化回调
            @Override
            public void onTimeSelectChanged(Date date) {
                int days = DateUtil.getDayBetween(star, format.format(date));
                if (days < 0) {
                    titleTv.setText("请选择");
                } else if (days == 0) {
                    titleTv.setText("当天");
                } else
                    titleTv.setText(days + "天后");
            }
        });

        // pickerView must be set before show, because the confirm and cancel handlers read it when
        // clicked.
        pickerView = selDateBuilder.build();
        pickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // The static fields are cleared only when the dismissed picker is the one still
                // stored, so a newer picker's references are left alone.
                if (pickerView == o) {
                    pickerView = null;
                    titleTv = null;
                }
            }
        });
        pickerView.show(true);
    }

    /**
     * Picker currently shown by selectTimeWithDayTip, or null once it has been dismissed.
     */
    public static TimePickerView pickerView;

    /**
     * Gets the chosen "yyyy-MM-dd" date and its day count from the start date.
     */
    public interface SelTimeListener {
        void selTimeResult(String dateStr, int selDayTips);
    }
}
