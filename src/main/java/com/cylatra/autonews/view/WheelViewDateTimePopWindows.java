package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.DateUtil;

import java.util.Calendar;

/**
 * 出生日期时间选择器: a pop window from the bottom with a date picker (today at most) and an
 * hour picker. Like the other wheel pop windows, the chosen value is kept as the pickers turn and
 * both buttons only close the window; callers read it through the format methods.
 */
public class WheelViewDateTimePopWindows extends PopupWindow {

	private final Calendar mCalendar = Calendar.getInstance();

	private DatePicker mDatePicker;

	private NumberPicker mHourPicker;

	/**
	 * Starts on today at the current hour.
	 */
	public WheelViewDateTimePopWindows(Context context) {
		super(context);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.popwin_datetime, null);
		mDatePicker = (DatePicker) menuView.findViewById(R.id.datetime_date);
		mHourPicker = (NumberPicker) menuView.findViewById(R.id.datetime_hour);

		// A birth date cannot be later than today.
		mDatePicker.setMaxDate(System.currentTimeMillis());
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mCalendar.set(year, monthOfYear, dayOfMonth);
					}
				});
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d时", value);
			}
		});
		mHourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
		mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
			}
		});

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(close);
		menuView.findViewById(R.id.btn_submit).setOnClickListener(close);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.bottomDialog);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Shows the date and hour of calendar (a date after today becomes today).
	 */
	public void setPrepareData(Calendar calendar) {
		mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
		mHourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * The date for display, e.g. "1990年05月12日".
	 */
	public String formatDate() {
		return DateUtil.format(mCalendar.getTime(), "yyyy年MM月dd日");
	}

	/**
	 * The hour for display, e.g. "08时".
	 */
	public String formatTime() {
		return DateUtil.format(mCalendar.getTime(), "HH时");
	}

	/**
	 * The date for requests, e.g. "1990-05-12".
	 */
	public String formatDateString() {
		return DateUtil.format_ymd(mCalendar.getTime());
	}

	/**
	 * The time for requests, e.g. "08:00".
	 */
	public String formatTimeString() {
		return DateUtil.format(mCalendar.getTime(), "HH:mm");
	}
}
