package com.cylatra.autonews.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing; the app's day format is yyyy-MM-dd.
 */
public class DateUtil {
	private static final String PATTERN_YMD = "yyyy-MM-dd";

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String format_ymd(Date date) {
		return format(date, PATTERN_YMD);
	}

	/** Returns null when the text is not a yyyy-MM-dd date. */
	public static Date parse_ymd(String text) {
		try {
			return new SimpleDateFormat(PATTERN_YMD, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Date now() {
		return new Date();
	}
}
