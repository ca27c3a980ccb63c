/*
 * Returns the activity's default Display; callers read width and height from it.
 */
package com.jh.news.com.utils;

import android.app.Activity;
import android.view.Display;

public class Utils {

	/** 屏幕（宽、高由Display读取） */
	public static Display getScreenWidthAndHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}
}
