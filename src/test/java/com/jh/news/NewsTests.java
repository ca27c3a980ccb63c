/*
 * Shared helpers for the newspaper's Robolectric tests. They poll with the main looper idled,
 * launch the home screen with its static fragments reset and a running task faked, search a view
 * tree for a TextView by its exact text, and sign a user in through the real login screen.
 */
package com.jh.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.jh.news.v4.HomePaperActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Helpers for the newspaper's tests. */
public class NewsTests {

	/** Polls (at most 10 s), idling the main looper, until done holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s cap, and each round idles the main looper so that
		// results posted back from background work get handled.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more so that a timeout fails the test instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}

	/** Starts the newspaper afresh as the top running task, as a device reports it. */
	public static HomePaperActivity launchHome() {
		// These static fragments are cleared so that the new activity does not reuse fragments
		// left by an earlier launch.
		HomePaperActivity.menuFragment = null;
		HomePaperActivity.baseFragment = null;
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, HomePaperActivity.class);
		// The ActivityManager shadow now reports this single task, with HomePaperActivity on top,
		// to any code that asks for running tasks.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		return Robolectric.buildActivity(HomePaperActivity.class).setup().get();
	}

	/** The TextView under view with this text, or null. */
	public static TextView find(View view, String text) {
		// Depth-first and pre-order: the view itself is tested before its children, and the first
		// match wins; the compare is on the whole text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Only the user-name field is filled before the login button is clicked; the method returns
	 * right after the click.
	 */
	public static void signIn(String name) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText(name);
		login.findViewById(R.id.btn_login).performClick();
	}
}
