/*
 * Stands in for the SlidingMenu library's SlidingFragmentActivity, written from HomePaperActivity's
 * calls: a support FragmentActivity whose window holds a SlidingMenu, the content view above and
 * the behind view as its menu, so findViewById finds views in both.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(View.inflate(this, layoutResID, null));
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(View.inflate(this, layoutResID, null));
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
