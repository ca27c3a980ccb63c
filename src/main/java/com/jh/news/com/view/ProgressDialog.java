/*
 * Loading dialog built in code, with no title: a vertically centred LinearLayout holding a spinner
 * and a white TextView, padded by 16 dp. The two other constructors delegate to (context,
 * cancelable), which builds the views, so setMessage works right after construction. The
 * one-argument form is cancelable.
 */
package com.jh.news.com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示框：转圈和一行文字
 */
public class ProgressDialog extends Dialog {
	private TextView message;

	public ProgressDialog(Context context) {
		this(context, true);
	}

	public ProgressDialog(Context context, String text, boolean cancelable) {
		this(context, cancelable);
		// The message view already exists here, because this(...) built it before returning.
		setMessage(text);
	}

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		// The window feature has to be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16 dp to pixels: at density 1.5, pad is 24 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(pad, 0, 0, 0);
		message.setTextColor(Color.WHITE);// 对话框底色很深
		layout.addView(message);
		setContentView(layout);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
