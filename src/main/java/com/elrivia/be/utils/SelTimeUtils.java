/*
 * Shows a year-month-day wheel picker, limited to a start and end date, for choosing one date and
 * handing it back as a "yyyy-MM-dd" string. selectTime turns the three dash-separated date strings
 * into Calendars and configures a TimePickerBuilder. It uses a custom layout whose own confirm and
 * cancel buttons drive the picker held in the static pvTime field. The chosen date reaches the
 * caller only through SelTimeListener.selTimeResult, once the confirm button makes the picker
 * return its data.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elrivia.be.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelTimeUtils {

	/**
	 * Holds the most recently built picker; the button handlers read it when clicked, so it has to
	 * be assigned before the user can press confirm or cancel.
	 */
	public static TimePickerView pvTime;

	/**
	 * Expects star, end and currentDate to each split on "-" into at least three numeric parts,
	 * year first; a shorter or non-numeric string throws before any picker is built.
	 */
	public static void selectTime(Context mContext, final String title,
			String star, String end, String currentDate,
			final SelTimeListener selTimeListener) {

		String[] dateStr = currentDate.split("-");
		String[] startStr = star.split("-");
		String[] endStr = end.split("-");

		// Calendar.getInstance starts from the current moment and set only replaces year, month
		// and day, so the hour, minute and second of now stay in each Calendar.
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.set(Integer.parseInt(dateStr[0]),
				Integer.parseInt(dateStr[1]), // 这里的月份会自动 +1
				Integer.parseInt(dateStr[2]));

		Calendar startDate = Calendar.getInstance();
		startDate.set(Integer.parseInt(startStr[0]),
				Integer.parseInt(startStr[1]),
				Integer.parseInt(startStr[2]));
		Calendar endDate = Calendar.getInstance();
		endDate.set(Integer.parseInt(endStr[0]),
				Integer.parseInt(endStr[1]),
				Integer.parseInt(endStr[2]));

		final TimePickerBuilder selDateBuilder = new TimePickerBuilder(
				mContext, new OnTimeSelectListener() {

			// Runs when returnData is called from the confirm button and formats the chosen day,
			// for example 5 March 2024 becomes "2024-03-05" before it is passed to the listener.
			@Override
			public void onTimeSelect(Date date, View v) {// 选中事件回调
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);
				selTimeListener.selTimeResult(format.format(date));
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
				.isCyclic(false)// 是否循环滚动
				.setItemVisibleCount(5)
				.isAlphaGradient(true)  //渐变切换选择字体大小
				.setLineSpacingMultiplier(2.4f)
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
						// The ids sure, cancel and tv_other must exist in pickerview_custom_time,
						// or findViewById returns null and the following calls throw.
						final TextView tvSubmit = (TextView) v
								.findViewById(R.id.sure);
						TextView tvCancel = (TextView) v
								.findViewById(R.id.cancel);
						TextView tvOther = (TextView) v.findViewById(R.id.tv_other);

						// The custom layout replaces the builder's title bar, so the title is
						// shown again here in tv_other.
						tvOther.setText(title);

						tvSubmit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// returnData delivers the current wheel value to onTimeSelect;
								// dismiss comes afterwards so the picker closes only once the
								// result has been sent.
								pvTime.returnData();
								pvTime.dismiss();
							}
						});

						tvCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pvTime.dismiss();
							}
						});
					}
				})
				.setLabel("年", "月", "日", "时", "分", "秒")
				.isCenterLabel(false)// 是否只显示中间选中项的label文字，false则每项item全部都带有label。
				.isDialog(false);
		// Publishing the built picker in pvTime is what lets the click handlers above reach it.
		pvTime = selDateBuilder.build();
		pvTime.show(true);
	}

	/**
	 * Gets the chosen date as a "yyyy-MM-dd" string.
	 */
	public interface SelTimeListener {
		void selTimeResult(String dateStr);
	}
}
