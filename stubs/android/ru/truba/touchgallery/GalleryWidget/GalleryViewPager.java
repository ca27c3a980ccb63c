/*
 * Stands in for TouchGallery's GalleryViewPager (ru.truba.touchgallery): a ViewPager whose
 * swiping setEnable turns on and off. No zoom.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	private boolean enable = true;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false: swiping does not turn the pages */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return enable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enable && super.onTouchEvent(ev);
	}
}
