/*
 * Returns a Screen holding only the screen width in pixels, read from the context's display
 * metrics.
 */
package com.jh.common.utils;

import android.content.Context;

public class CellphonePropertiesUtils {

	public static Screen getScreenPix(Context context) {
		Screen screen = new Screen();
		screen.widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		return screen;
	}

	public static class Screen {
		public int widthPixels;
	}
}
