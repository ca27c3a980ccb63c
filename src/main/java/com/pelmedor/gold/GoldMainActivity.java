/*
 * Shows one 20sp text view filled from the gold_title string resource, with the login user name as
 * its format argument. startGoldApp opens it from any activity.
 */
package com.pelmedor.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jh.common.login.ILoginService;

/**
 * 金币页面：当前登录用户的金币
 */
public class GoldMainActivity extends Activity {

	public static void startGoldApp(Activity activity) {
		activity.startActivity(new Intent(activity, GoldMainActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(getString(R.string.gold_title, ILoginService.getIntance().getLoginUserName()));
		setContentView(title);
	}
}
