/*
 * A plain dialog whose whole content is the given message as white text; it draws no progress
 * indicator of its own.
 */
package com.pelmedor.gold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class ProgressDialog extends Dialog {
	public ProgressDialog(Context context, String message) {
		super(context);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);// 对话框底色很深
		setContentView(text);
	}
}
