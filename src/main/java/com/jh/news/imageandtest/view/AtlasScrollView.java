/*
 * A scroll container whose clearImage walks its whole view tree and drops the drawable of each
 * ImageView it finds.
 */
package com.jh.news.imageandtest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 新闻列表页：可滚动，clearImage释放其中的图片
 */
public class AtlasScrollView extends ScrollView {

	public AtlasScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearImage() {
		clearImage(this);
	}

	/**
	 * Recurses into nested groups at any depth; views that are neither image views nor groups are
	 * left alone.
	 */
	private static void clearImage(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearImage(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
