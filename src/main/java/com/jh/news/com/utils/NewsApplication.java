/*
 * Reads values from the assets file appId.xml through AppSystem on each call. Also holds a mutable
 * static title for the disclosure column, which NewsDisclosedActivity uses when it is set.
 */
package com.jh.news.com.utils;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.news.usercenter.model.User;

/**
 * 新闻应用设置：默认报纸读自assets的appId.xml（defaultNewsId、defaultNewspaperName）
 */
public class NewsApplication {
	private static final String APP_ID_FILE = "appId.xml";
	/** 爆料栏目名称，由底部菜单设置 */
	public static String baoliao;

	public static boolean existDefaultNewsId() {
		// A null or empty value both count as having no default news id.
		return !TextUtils.isEmpty(AppSystem.getInstance().readXMLFromAssets(APP_ID_FILE, "defaultNewsId"));
	}

	public static String getDefaultNewspaperName() {
		return AppSystem.getInstance().readXMLFromAssets(APP_ID_FILE, "defaultNewspaperName");
	}

	/** 当前用户 */
	public static User getUser_2() {
		return new User();
	}
}
