package com.jh.common.application;

import android.app.Application;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;

public class PublicApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().setContext(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SocketApi.getInstance(PublicApplication.this).connect(ContextDTO.getCurrentUserId());
				} catch (Exception e) {
					// the message server is down: sendMessage connects again
				}
			}
		}).start();
	}
}
