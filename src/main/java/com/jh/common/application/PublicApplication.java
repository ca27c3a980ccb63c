package com.jh.common.application;

import android.app.Application;

import com.jh.common.app.application.AppSystem;

public class PublicApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().setContext(this);
	}
}
