/*
 * Adds a header bar above and a footer bar below the inflated list, and sees every touch before
 * the children do. A pull of more than PULL pixels down, with the list at its top, shows the
 * header. A pull up, with the list at its end, shows the footer and tells the footer listener. The
 * owner hides each bar when its work is done, and the two flags switch either pull off.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包着一个列表的拉动外框：列表在顶端时下拉显示页头，在末尾时上拉显示页脚并通知
 * OnFooterRefreshListener；onHeaderRefreshComplete、onFooterRefreshComplete收起它们
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Pixels of finger travel before a drag counts as a pull; half of it pads each bar above and
	 * below.
	 */
	private static final int PULL = 40;
	private TextView header, footer;
	private boolean noRefresh, noAddMore;
	private float downY;
	private OnFooterRefreshListener footerListener;

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = bar("正在刷新…");
		footer = bar("正在加载…");
	}

	private TextView bar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, PULL / 2, 0, PULL / 2);
		bar.setText(text);
		bar.setVisibility(GONE);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Index 1 is the wrapped list only because onFinishInflate puts the header at 0 ahead of
		// it, so the layout must hold the list as its first child.
		View list = getChildAt(1);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Distance from the ACTION_DOWN point, positive when the finger moved down; for
			// example, a 50 px drag down gives 50 > 40 and can show the header.
			float pulled = event.getY() - downY;
			if (pulled > PULL && !noRefresh && !list.canScrollVertically(-1)) {
				header.setVisibility(VISIBLE);
			} else if (pulled < -PULL && !noAddMore && footer.getVisibility() != VISIBLE && !list.canScrollVertically(1)) {
				footer.setVisibility(VISIBLE);
				if (footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			}
		}
		// The event is always passed on, so the list keeps scrolling while the bars appear.
		return super.dispatchTouchEvent(event);
	}

	public void setNoRefresh(boolean noRefresh) {
		this.noRefresh = noRefresh;
	}

	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
	}

	public void setFootviewText(int strRes) {
		footer.setText(strRes);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}
}
