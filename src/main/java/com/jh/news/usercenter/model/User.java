/*
 * Thin access to the logged-in user. Login state and the login screen come from the common login
 * module. The profile is a JSON string per user id in SharedPreferences, and the favourite count
 * is read from the local favourites table. Instances hold no state, and every call reads the store
 * again.
 */
package com.jh.news.usercenter.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.util.GsonUtil;

/**
 * 当前用户；登录由登录服务完成。资料按用户id保存在本机（SharedPreferences "user_profile"）
 */
public class User {
	private static final String PROFILE = "user_profile";

	public static boolean isLogined() {
		return ILoginService.getIntance().isUserLogin();
	}

	/** 打开登录页面 */
	public static void login(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/** 当前用户的资料；没有保存过时只有用户id和登录名 */
	public ReturnUserDTO getReturnUserDTO() {
		String userId = ContextDTO.getCurrentUserId();
		// A user with nothing saved reads "{}", which parses to an empty profile; its null UserId
		// triggers the defaults below.
		ReturnUserDTO userDTO = GsonUtil.parseMessage(profile().getString(userId, "{}"), ReturnUserDTO.class);
		if (userDTO.getUserId() == null) {
			userDTO.setUserId(userId);
			userDTO.setUserName(ILoginService.getIntance().getLoginUserName());
		}
		return userDTO;
	}

	/** 保存用户的资料 */
	public void saveReturnUserDTO(ReturnUserDTO userDTO) {
		// Keyed by the DTO's own user id, which getReturnUserDTO fills with the current id when it
		// is missing.
		profile().edit().putString(userDTO.getUserId(), GsonUtil.format(userDTO)).commit();
	}

	/** 当前用户的收藏数（本地收藏记录） */
	public ReturnFavoritesDTO getRetrunFavoritesDTO() {
		ReturnFavoritesDTO favoritesDTO = new ReturnFavoritesDTO();
		favoritesDTO.setTotalCount(NewsFavouriteDBHelper.getInstance().count(ContextDTO.getUserId()));
		return favoritesDTO;
	}

	private static SharedPreferences profile() {
		return AppSystem.getInstance().getContext().getSharedPreferences(PROFILE, Context.MODE_PRIVATE);
	}
}
