/*
 * Application start-up: gives AppSystem its context, sends ads and news from the message socket on
 * to the marketing and newspaper parts, and connects the message center. It also answers user-info
 * requests, opening the sign-in screen when nobody is signed in.
 */
package com.jh.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jh.common.app.application.AppSystem;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.market.callback.MessageManager;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HomeSharedPrefreshUtil;

public class PublicApplication extends Application {
	private Activity rootActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because SocketApi reads its server address through AddressConfig, which
		// needs this context.
		AppSystem.getInstance().setContext(this);
		SocketApi.getInstance(this).setAdListener(new SocketApi.AdListener() {
			@Override
			public void onAd(AdvertiseMessageDto message) {
				MessageManager.getInstance().hasMessage(message);
			}
		});
		SocketApi.getInstance(this).setNewsListener(new SocketApi.NewsListener() {
			@Override
			public void onNews(String partId) {
				HomeSharedPrefreshUtil.getInstance().setPartHasNewsMessage(partId, true);
				// The news is recorded first, so a home screen opened later still sees it; only a
				// home newspaper screen that is already the root is told at once.
				if (AppManager.getRootActivity() instanceof HomePaperActivity) {
					((HomePaperActivity) AppManager.getRootActivity()).hasNews(partId);
				}
			}
		});
		connectMessageServer();
	}

	/** Connects the message center for the current user, off the UI thread (after a sign-in too). */
	public void connectMessageServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Before any sign-in this connects with the anonymous id, so a later sign-in
					// must call this method again to switch to the real user.
					SocketApi.getInstance(PublicApplication.this).connect(ContextDTO.getCurrentUserId());
				} catch (Exception e) {
					// the message server is down: sendMessage connects again
				}
			}
		}).start();
	}

	public void setRootActivity(Activity activity) {
		this.rootActivity = activity;
	}

	/**
	 * 已登录时回调当前用户；未登录时打开登录界面（登录后需再次调用）。
	 */
	public void getUserInfo(IUserInfo callback) {
		ILoginService login = ILoginService.getIntance();
		if (login.isUserLogin()) {
			callback.userInfo(login.getLastUserId(), login.getLoginUserName(), "");
			return;
		}
		// With no root activity, the application context starts the screen, which requires the
		// new-task flag.
		Intent intent = new Intent(this, LoginActivity.class);
		if (rootActivity != null) {
			rootActivity.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
