/*
 * Builds a vertical, centred, clickable bottom-menu button in code. A frame holds the icon with a
 * small dot in its right corner, and a label sits underneath. The icon and the dot's starting
 * visibility come from XML attributes; afterwards the setters change the label and the dot.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 底部菜单按钮：图标（homeIcon）、文字和右上角红点（homePoint为true时先显示）
 */
public class HomeButtonView extends LinearLayout {
	private TextView text;
	private View point;

	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeButtonView);
		// Density is truncated to a whole number: on a 1.5 screen the unit becomes 1, so the
		// 24-unit icon is only 24 pixels wide.
		int dp = (int) context.getResources().getDisplayMetrics().density;
		FrameLayout box = new FrameLayout(context);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(a.getDrawable(R.styleable.HomeButtonView_homeIcon));
		box.addView(icon, new FrameLayout.LayoutParams(24 * dp, 24 * dp));
		point = new View(context);
		point.setBackgroundResource(R.drawable.red_point);
		point.setVisibility(a.getBoolean(R.styleable.HomeButtonView_homePoint, false) ? VISIBLE : INVISIBLE);
		box.addView(point, new FrameLayout.LayoutParams(8 * dp, 8 * dp, Gravity.RIGHT));
		// Recycled only after both attributes have been read, because the TypedArray must not be
		// used afterwards.
		a.recycle();
		addView(box, new LayoutParams(28 * dp, 24 * dp));
		text = new TextView(context);
		text.setTextSize(12);
		addView(text);
	}

	public void setText(String name) {
		text.setText(name);
	}

	public void setVisiblePoint(int visibility) {
		point.setVisibility(visibility);
	}
}
