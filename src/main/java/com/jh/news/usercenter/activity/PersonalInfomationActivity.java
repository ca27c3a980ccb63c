/*
 * Profile editor for the logged-in user. It loads the stored profile into the name, signature and
 * sex fields. The save button writes the trimmed values back to local storage, passes the id, name
 * and photo to AdvertiseSetting, and closes the screen. The back button closes without saving.
 */
package com.jh.news.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jh.contact.util.AdvertiseSetting;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;

/**
 * 个人资料：编辑昵称、性别和个性签名，保存后返回
 */
public class PersonalInfomationActivity extends Activity {
	private User user;
	private ReturnUserDTO userDTO;
	private EditText name, signature;
	private RadioGroup sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_infomation);
		((TextView) findViewById(R.id.include_nav_usercenter_title)).setText(R.string.personal_infomation);
		name = (EditText) findViewById(R.id.personal_name);
		signature = (EditText) findViewById(R.id.personal_signature);
		sex = (RadioGroup) findViewById(R.id.personal_sex);
		user = NewsApplication.getUser_2();
		userDTO = user.getReturnUserDTO();
		name.setText(userDTO.getUserName());
		signature.setText(userDTO.getPersonalized());
		// Sex "1" checks female and "0" checks male; any other value passes -1, which clears the
		// group so neither button is selected.
		sex.check("1".equals(userDTO.getSex()) ? R.id.personal_sex_female : "0".equals(userDTO.getSex()) ? R.id.personal_sex_male : -1);
		findViewById(R.id.include_nav_usercenter_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar's exit slot is reused as the save button, so it is made visible here.
		View save = findViewById(R.id.include_nav_usercenter_exit);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userDTO.setUserName(name.getText().toString().trim());
				userDTO.setPersonalized(signature.getText().toString().trim());
				int checked = sex.getCheckedRadioButtonId();
				// When neither button is checked, Sex is saved as null.
				userDTO.setSex(checked == R.id.personal_sex_female ? "1" : checked == R.id.personal_sex_male ? "0" : null);
				user.saveReturnUserDTO(userDTO);
				AdvertiseSetting.getInstance(PersonalInfomationActivity.this).setUser(userDTO.getUserId(),
						userDTO.getUserName(), userDTO.getPhoto());
				finish();
			}
		});
	}
}
