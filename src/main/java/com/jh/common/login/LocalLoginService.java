package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the sign-in service: the user signs in by name with no server. The id is the
 * name-based UUID of the name (UTF-8), so one name is always one user. Kept in the
 * SharedPreferences file "login_user", keys "userId" and "userName".
 */
class LocalLoginService extends ILoginService {
	private static final String PREFS = "login_user";
	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";

	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	void login(String userName) {
		String userId = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString();
		prefs().edit().putString(USER_ID, userId).putString(USER_NAME, userName).commit();
	}

	@Override
	public boolean isUserLogin() {
		return getLastUserId() != null;
	}

	@Override
	public String getLoginUserName() {
		return prefs().getString(USER_NAME, null);
	}

	@Override
	public String getLastUserId() {
		return prefs().getString(USER_ID, null);
	}
}
