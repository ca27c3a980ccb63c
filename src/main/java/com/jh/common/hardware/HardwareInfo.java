/*
 * The framework's device-information class: the screen size that
 * ImageLoader sizes images to when no size is given.
 */
package com.jh.common.hardware;

import android.content.Context;
import android.util.DisplayMetrics;

public class HardwareInfo {
	private Context context;

	public HardwareInfo(Context context) {
		this.context = context;
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	private DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}
}
