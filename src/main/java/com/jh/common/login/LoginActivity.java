/*
 * Sign-in screen: takes a user name, signs in locally, reconnects the message center as that user
 * and closes with RESULT_OK.
 */
package com.jh.common.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jh.common.application.PublicApplication;
import com.jh.news.R;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		final EditText name = (EditText) findViewById(R.id.et_user_name);
		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = name.getText().toString().trim();
				// A blank or whitespace-only name is ignored, and the screen stays open.
				if (TextUtils.isEmpty(userName)) {
					return;
				}
				((LocalLoginService) ILoginService.getIntance()).login(userName);
				((PublicApplication) getApplication()).connectMessageServer();
				// A caller that started this screen for a result can repeat its request, such as
				// getUserInfo, when it gets RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
