/*
 * Static holder of the root activity, which the news listener in PublicApplication reads; it stays
 * null until something sets it.
 */
package com.jh.common.appmanager;

import android.app.Activity;

public class AppManager {
	private static AppManager instance = new AppManager();
	private static Activity rootActivity;

	public static AppManager getInstance() {
		return instance;
	}

	public static void setRootActivity(Activity activity) {
		rootActivity = activity;
	}

	public static Activity getRootActivity() {
		return rootActivity;
	}
}
