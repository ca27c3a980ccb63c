package com.jh.contact.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * List-row time: "HH:mm" today, "昨天 HH:mm" yesterday, else "yyyy-MM-dd HH:mm"; "" for null.
	 */
	public static String formatDateTime(Date date) {
		if (date == null) {
			return "";
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		long time = date.getTime();
		if (time >= today && time < today + 86400000L) {
			return SimpleDateFormat("HH:mm", date);
		}
		if (time >= today - 86400000L && time < today) {
			return "昨天 " + SimpleDateFormat("HH:mm", date);
		}
		return SimpleDateFormat("yyyy-MM-dd HH:mm", date);
	}

	/**
	 * Formats date with pattern; null for a null date.
	 */
	public static String SimpleDateFormat(String pattern, Date date) {
		return date == null ? null : new java.text.SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses text with pattern; null for empty text.
	 */
	public static Date SimpleDateFormatToDate(String pattern, String text) throws ParseException {
		return text == null || text.length() == 0 ? null : new java.text.SimpleDateFormat(pattern).parse(text);
	}
}
