/*
 * Builds a titleless confirmation dialog that shows the given message from the news_dialog layout;
 * callers then attach click handlers to its two buttons.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 确认框：一行提示，左边确定、右边取消
 */
public class NewsDialog extends Dialog {

	public NewsDialog(Activity activity, String message, boolean cancelable) {
		super(activity);
		// Window features must be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		setContentView(R.layout.news_dialog);
		((TextView) findViewById(R.id.news_dialog_message)).setText(message);
	}

	/**
	 * Works only after construction, because the button views exist once the content view has been
	 * set.
	 */
	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.news_dialog_left).setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.news_dialog_right).setOnClickListener(listener);
	}
}
