/*
 * Checks the configured server addresses and the keyed flags and times kept by
 * HomeSharedPrefreshUtil. Each value is stored under a paper, column or part key, and a key never
 * set reads back as zero, false or unset.
 */
package com.jh.news;

import static org.junit.Assert.*;

import com.jh.common.login.LoginActivity;
import com.jh.market.HttpUtils;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.v4.HomeSharedPrefreshUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void addressesFromConfig() {
		// The base address ends with a slash; AD_REPLY is only checked for its prefix on the same
		// host and port.
		assertEquals("http://127.0.0.1:18080/", HttpUtil.URL_BASE);
		assertTrue(HttpUtils.AD_REPLY.startsWith("http://127.0.0.1:18080/Pelmedor"));
	}

	@Test
	public void homePrefsPerPaperColumnAndUser() throws Exception {
		HomeSharedPrefreshUtil prefs = HomeSharedPrefreshUtil.getInstance();
		prefs.setLastModifyTime("paperA", 5);
		prefs.setLastModifyTime("paperB", 7);
		assertEquals(5, prefs.getLastModifyTime("paperA"));
		// A paper never set reads 0.
		assertEquals(0, prefs.getLastModifyTime("paperC"));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		prefs.setColumnRefreshTime(sdf.parse("2024-05-06 07:08:09"), "colA");
		// The time is kept to the minute: 07:08:09 is stored and 07:08:00 comes back.
		assertEquals(sdf.parse("2024-05-06 07:08:00"), prefs.getColumnRefreshTime("colA"));
		prefs.setPartHasTurnADs("colA", true);
		// Setting colA leaves colB at its default of false.
		assertFalse(prefs.getPartHasTurnADs("colB"));

		// The user is read once when the class loads: a later sign-in keeps the same keys.
		prefs.setPartHasNewsMessage("part12", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText("李四");
		login.findViewById(R.id.btn_login).performClick();
		// The flag set before signing in as 李四 still reads true after the sign-in.
		assertTrue(prefs.getPartHasNewsMessage("part12"));
		// part13 was never set, so it reads false.
		assertFalse(prefs.getPartHasNewsMessage("part13"));
		prefs.clearPartMessage("part12");
		assertFalse(prefs.getPartHasNewsMessage("part12"));
	}
}
