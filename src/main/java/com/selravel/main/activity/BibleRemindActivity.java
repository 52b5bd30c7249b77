/*
 * Lets the user pick the daily verse reminder time, stored as an "HH:mm" string under the
 * "verse_alarm" preference with a default of "08:00". initData reads the time and initView shows
 * it. A tap opens a 24-hour time picker that saves the new value. onPause reschedules the daily
 * alarm from the stored value, so a change takes effect when the screen is left.
 */
package com.selravel.main.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravel.base.BaseActivity;
import com.selravel.config.Constants;
import com.selravel.manger.AlarmScheduler;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.DateUtils;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.prefs.SharedPrefs;

import kjv.offline.holy.bible.king.james.R;

public class BibleRemindActivity extends BaseActivity {

	private String alarmTime;//提醒时间

	private TextView alarmText;//提醒时间显示

	/**
	 * 选择提醒时间布局
	 */
	private void pickAlarmTime() {
		showTimePicker(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bible_remind;
	}

	public void showTimePicker(Activity activity) {
		// Expects two parts split on a colon, for example "08:00" gives hour 8 and minute 0.
		String[] timeArray = alarmTime.split(":");
		int hour = Integer.parseInt(timeArray[0]);
		int minute = Integer.parseInt(timeArray[1]);

		TimePickerDialog timePickerDialog = new TimePickerDialog(activity, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads to two digits, for example 7 and 5 become "07:05", keeping the format that
				// showTimePicker and onPause parse.
				String hourText = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
				String minuteText = minute < 10 ? "0" + minute : minute + "";
				String mTime = hourText + ":" + minuteText;
				alarmText.setText(mTime);
				alarmTime = mTime;
				// Saved at once, so onPause reads the new time even if the screen closes right
				// after.
				SharedPrefs.getInstance().putString("verse_alarm", mTime);
			}
		}, hour, minute, true);
		timePickerDialog.show();
	}

	@Override
	public void initData(Bundle extras) {
		alarmTime = SharedPrefs.getInstance().getString("verse_alarm"
				, "08:00");
	}

	@Override
	public void initView(final View view) {
		//提醒时间
		alarmText = view.findViewById(R.id.alarm_time);
		//返回按钮
		view.findViewById(R.id.font_back).setOnClickListener(this);
		//选择时间布局
		view.findViewById(R.id.alarm_layout).setOnClickListener(this);
		alarmText.setText(alarmTime);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if(i == R.id.alarm_layout) {
			pickAlarmTime();
		} else if(i == R.id.font_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.setStatusBarColor(this, R.color.green_80);
	}

	@Override
	protected void onPause() {
		// Reschedules from the stored value on every pause, whether or not the time changed.
		super.onPause();
		String time = SharedPrefs.getInstance().getString("verse_alarm", "08:00");
		AlarmScheduler.getInstance(this).setAlarm(Constants.Limits.DAILY_REMINDER_KEY, DateUtils.parseTimeOfToday(time));
		AnalyticsTracker.logAlarmSet(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Verse Alarm设置页展示");
	}
}
