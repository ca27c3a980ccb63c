/*
 * Starts the given activity class from the caller with a plain explicit intent and no extras.
 */
package com.jh.news.news.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

	public static void show(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
