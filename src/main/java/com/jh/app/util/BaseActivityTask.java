package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A task bound to an activity. With a loading message it shows a loading dialog from prepareTask
 * until success or fail(String); with null it shows none.
 */
public abstract class BaseActivityTask extends BaseTask {
	private Activity activity;
	private String loadingMessage;
	private ProgressDialog loading;

	public BaseActivityTask(Activity activity, String loadingMessage) {
		this.activity = activity;
		this.loadingMessage = loadingMessage;
	}

	@Override
	public void prepareTask(Void... params) {
		if (loadingMessage != null && !activity.isFinishing()) {
			if (loading == null) {
				loading = new ProgressDialog(activity);
			}
			loading.setMessage(loadingMessage);
			loading.show();
		}
	}

	@Override
	public void success() {
		hideLoading();
	}

	@Override
	public void fail(String errorMessage) {
		hideLoading();
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
