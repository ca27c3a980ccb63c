package com.jh.common.bean;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;

/**
 * The current user and the web client. The user id is the signed-in user's, else the last
 * signed-in user's (ILoginService.getLastUserId covers both), else a fixed anonymous id.
 */
public class ContextDTO {
	private static final String ANONYMOUS_USER_ID = "anonymous";

	public static String getCurrentUserId() {
		String userId = ILoginService.getIntance().getLastUserId();
		return TextUtils.isEmpty(userId) ? ANONYMOUS_USER_ID : userId;
	}

	public static String getUserId() {
		return getCurrentUserId();
	}

	/** Thrown before the application has given AppSystem its context. */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (AppSystem.getInstance().getContext() == null) {
			throw new UnInitiateException();
		}
		return new JHHttpClient();
	}

	public static class UnInitiateException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
