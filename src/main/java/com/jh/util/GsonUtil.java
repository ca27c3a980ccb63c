package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through one shared Gson. Dates go both ways as "yyyy-MM-dd HH:mm:ss" in the device's time
 * zone, e.g. "2020-01-02 03:04:05"; the server stand-ins write and read that form.
 */
public class GsonUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public static String format(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T parseMessage(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
