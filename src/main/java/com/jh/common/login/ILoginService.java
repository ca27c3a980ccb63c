/*
 * Sign-in service reached through getIntance(), which returns the one LocalLoginService created
 * when the class loads.
 */
package com.jh.common.login;

/**
 * 登录服务。getIntance() 返回应用唯一的实现（见 LocalLoginService）。
 */
public abstract class ILoginService {
	private static ILoginService instance = new LocalLoginService();

	public static ILoginService getIntance() {
		return instance;
	}

	public abstract boolean isUserLogin();

	public abstract String getLoginUserName();

	/**
	 * 最后登录用户的id，没有登录过时为null。
	 */
	public abstract String getLastUserId();
}
