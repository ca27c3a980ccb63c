/*
 * Keeps per-user advertisement flags and the user's own name and head image in the
 * "advertise_setting" SharedPreferences file. Every key is a fixed prefix plus the user id, so one
 * user's values never overwrite another's. getInstance builds a single shared instance on first
 * use. Every write uses commit, so the value is on disk when the call returns.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user advertisement flags, and the user's own name and head image (keys "userName_" and
 * "userHead_" + user id), kept in SharedPreferences.
 */
public class AdvertiseSetting {

	private static AdvertiseSetting instance;
	private SharedPreferences sp;

	private AdvertiseSetting(Context context) {
		sp = context.getSharedPreferences("advertise_setting", Context.MODE_PRIVATE);
	}

	public static synchronized AdvertiseSetting getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so an Activity passed in
			// is not held by the static instance after it finishes.
			instance = new AdvertiseSetting(context.getApplicationContext());
		}
		return instance;
	}

	/** 有未读广告 */
	public void newMessage(String userId) {
		// The synchronous commit means a hasMessage call right after this one, for the same user,
		// reads true.
		sp.edit().putBoolean("newMessage_" + userId, true).commit();
	}

	public boolean hasMessage(String userId) {
		// Reads false for a user who has never been flagged.
		return sp.getBoolean("newMessage_" + userId, false);
	}

	public void readMessage(String userId) {
		sp.edit().putBoolean("newMessage_" + userId, false).commit();
	}

	/** 广告列表需要刷新 */
	public void setListRefresh(String userId) {
		sp.edit().putBoolean("listRefresh_" + userId, true).commit();
	}

	/** 会话列表里是否显示广告条目 */
	public void setDisplayAdviewsItem(String userId, boolean display) {
		sp.edit().putBoolean("displayAdviews_" + userId, display).commit();
	}

	/** 用户自己的名字和头像（个人资料保存时），聊天消息带上它们 */
	public void setUser(String userId, String userName, String userHead) {
		// Both strings go into one editor and one commit, so name and head are written together.
		sp.edit().putString("userName_" + userId, userName).putString("userHead_" + userId, userHead).commit();
	}

	public String getUserName(String userId) {
		// Reads null until setUser has run for this user id.
		return sp.getString("userName_" + userId, null);
	}

	public String getUserHead(String userId) {
		return sp.getString("userHead_" + userId, null);
	}
}
