/*
 * Base class for news screens. All subclasses share one static ConcurrenceExcutor, built with 3,
 * so their background tasks share one executor across screens. Also offers a connectivity check
 * that can show a short toast, and toast helpers.
 */
package com.jh.news.com.activity;

import android.app.Activity;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.net.NetworkUtils;

/**
 * 新闻页面基类：后台任务与提示
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so the executor is not tied to any single activity's lifetime.
	 */
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(3);

	public void excuteTask(BaseTask task) {
		excutor.addTask(task);
	}

	/** 同一任务正在执行时不再执行 */
	public void executeExclude(BaseTask task) {
		excutor.executeTaskIfNotExist(task);
	}

	/** 检查网络，showToast为true时无网络给出提示 */
	public boolean checkNewWork(boolean showToast) {
		// Returns the result whether or not the toast was shown, so callers can both warn and
		// branch.
		boolean available = NetworkUtils.isNetworkAvailable(this);
		if (!available && showToast) {
			showToastShort("网络连接失败，请检查网络");
		}
		return available;
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showToastShort(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
