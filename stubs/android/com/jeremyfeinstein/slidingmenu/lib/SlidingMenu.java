/*
 * Stands in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written
 * from HomePaperActivity's calls: the content lies above, the menu behind it at the left with the
 * given width; showing the menu moves the content aside. A horizontal swipe opens or closes the
 * menu in TOUCHMODE_FULLSCREEN; a tap on the moved content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind, above;
	private int touchMode = TOUCHMODE_FULLSCREEN;
	private boolean showing;
	private Drawable shadow;
	private int shadowWidth;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/**
	 * This stub ignores the mode and always keeps the menu at the left; the library's setMode
	 * stores the side (left, right or both) and places the menu by it.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindWidth(int width) {
		behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * The animate flag is ignored here, so the content jumps at once; the library slides it when
	 * the flag is true.
	 */
	public void showMenu(boolean animate) {
		showing = true;
		behind.setVisibility(VISIBLE);
		above.setTranslationX(behind.getLayoutParams().width);
		invalidate();
	}

	public void showContent(boolean animate) {
		showing = false;
		behind.setVisibility(INVISIBLE);
		above.setTranslationX(0);
		invalidate();
	}

	public void toggle() {
		if (showing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			return showing && x >= above.getTranslationX();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && touchMode == TOUCHMODE_FULLSCREEN
				&& Math.abs(x - downX) > slop()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) < slop()) {
				showContent(true);
			} else if (dx > 0) {
				showMenu(true);
			} else {
				showContent(true);
			}
		}
		return true;
	}

	private int slop() {
		return ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
