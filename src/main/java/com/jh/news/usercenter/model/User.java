package com.jh.news.usercenter.model;

import android.app.Activity;
import android.content.Intent;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;

/**
 * 当前用户；登录由登录服务完成
 */
public class User {

	public static boolean isLogined() {
		return ILoginService.getIntance().isUserLogin();
	}

	/** 打开登录页面 */
	public static void login(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
