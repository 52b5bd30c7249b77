/*
 * Converts date strings to epoch milliseconds and formats milliseconds for display. Formatted
 * output uses the locale from LanguageHelper, and all parsing and formatting use the device's
 * default time zone.
 */
package com.selravel.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static long getElapsedMillis() {
		return android.arch.channel.ChannelHelper.getLastServerTime() - android.arch.channel.ChannelHelper.getFirstServerTime();
	}

	/**
	 * md must start with four digits, month then day, and the year is picked near the present. In
	 * December, months before 12 fall in next year. Outside December, month 12 falls in last year,
	 * so in March "1225" gives December 25 of the previous year.
	 */
	public static long parseMonthDayMillis(String md) {

		int m = Integer.valueOf(md.substring(0, 2));
		int d = Integer.valueOf(md.substring(2, 4));

		Date date;

		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int currM = cal.get(Calendar.MONTH) + 1;
		if (currM >= 12)
			if (m >= 12)
				date = new Date(y - 1900, m - 1, d);
			else
				date = new Date(y + 1 - 1900, m - 1, d);
		else if (m >= 12)
			date = new Date(y - 1 - 1900, m - 1, d);
		else
			date = new Date(y - 1900, m - 1, d);

		return date.getTime();
	}

	public static long parseDateMillis(String dateString, String format) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns 0 when the string does not parse, after printing the stack trace.
		if (date == null) {
			return 0;
		}
		return date.getTime();
	}

	public static String formatShortDate(long timeMillis) {
		Date date = new Date(timeMillis);
		return DateFormat.getDateInstance(DateFormat.SHORT, LanguageHelper.getLocale()).format(date);
	}

	public static String formatDateWithPattern(long timeMillis, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, LanguageHelper.getLocale());
		Date date = new Date(timeMillis);
		return sdf.format(date);
	}

	public static long parseTimeOfToday(String timeStr) {
		String todayString = formatDateWithPattern(System.currentTimeMillis(), "yyyyMMdd");
		// timeStr must be hours and minutes as HH:mm, e.g. "08:30", which is appended to today's
		// yyyyMMdd digits.
		return parseDateMillis(todayString + timeStr, "yyyyMMddHH:mm");
	}

	public static String formatMediumDate(long timeMillis) {
		Date date = new Date(timeMillis);
		return DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageHelper.getLocale()).format(date);
	}
}
