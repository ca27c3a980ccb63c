package com.jh.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The day of millis as "yyyy-MM-dd", so times on the same day give equal labels. */
	public static String getStringTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}
}
