/*
 * Walks through signing in by name. Before login the user is anonymous, and asking the application
 * for user info starts LoginActivity instead of answering. Entering a name padded with spaces and
 * tapping login finishes the activity with RESULT_OK. The user id then becomes the name-based UUID
 * of the trimmed name. The test waits until the message stub can deliver to that id, and a second
 * info request answers with the id and the name.
 */
package com.jh.common.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jh.common.application.IUserInfo;
import com.jh.common.bean.ContextDTO;
import com.jh.common.application.PublicApplication;
import com.jh.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubserver.MessageStub;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Filled by the callback; it stays all null while no signed-in user is reported.
	 */
	private final String[] user = new String[2];
	private final IUserInfo cb = new IUserInfo() {
		@Override
		public void userInfo(String userId, String userName, String photo) {
			user[0] = userId;
			user[1] = userName;
		}
	};

	@Test
	public void signInByName() throws Exception {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		ILoginService login = ILoginService.getIntance();
		assertFalse(login.isUserLogin());
		assertEquals("anonymous", ContextDTO.getCurrentUserId());
		((PublicApplication) app).getUserInfo(cb);
		assertNull(user[0]);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) activity.findViewById(R.id.et_user_name)).setText(" 张三 ");
		activity.findViewById(R.id.btn_login).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Version-3 UUID of the UTF-8 bytes, so the same name always maps to the same id.
		String id = UUID.nameUUIDFromBytes("张三".getBytes(StandardCharsets.UTF_8)).toString();
		assertTrue(login.isUserLogin());
		assertEquals("张三", login.getLoginUserName());
		assertEquals(id, login.getLastUserId());
		assertEquals(id, ContextDTO.getCurrentUserId());
		assertEquals(id, ContextDTO.getUserId());
		// the message center now connects for the signed-in user
		for (int i = 0; i < 50 && !MessageStub.deliver(id, "ping", ""); i++) {
			Thread.sleep(100);
		}
		assertTrue(MessageStub.deliver(id, "ping", ""));
		((PublicApplication) app).getUserInfo(cb);
		assertArrayEquals(new String[] { id, "张三" }, user);
	}
}
