/*
 * Starts the home newspaper screen against the stub servers and checks its loading, columns, side
 * menu, bottom tabs, back-key handling and the screens it opens. Tests read the column menu
 * through the static HomePaperActivity.menuFragment and advance the main looper's clock to reach
 * delayed steps. Handlers are removed or replaced in HttpStub to simulate failures, and setUp
 * restores them before each test.
 */
package com.jh.news.v4;

import static com.jh.news.NewsTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.imageandtest.activity.SlideMenuFragment.LoadingType;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.v4.table.CusTomTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.HttpStub;
import stubserver.NewsStub;
import stubserver.MessageStub;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class HomePaperActivityTest {
	private static final String FIRST_NEWS = "全市推进老旧小区改造", ARTICLE = "地铁五号线下月开通";

	@Before
	public void setUp() {
		StubServers.start();
	}

	@After
	public void tearDown() {
		// Launching the home screen sets this static field, as the back test asserts, so it is
		// cleared for the next test.
		MarketMainActivity.userAppClass = null;
	}

	@Test
	public void startShowsTitleColumnsAndFirstColumnNews() throws Exception {
		HomePaperActivity home = launchHome();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(find(loading.getWindow().getDecorView(), "正在加载…"));
		assertNotNull(find(home.findViewById(R.id.defaultpapertitle), "晨报"));
		waitFor(() -> shows(home, FIRST_NEWS));
		// The loading dialog is only checked after 100 ms of main-looper time have run, since its
		// dismissal may be posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(loading.isShowing());
		assertEquals(3, menu().getCount());
	}

	@Test
	public void serverDownShowsNoDataAndATapLoadsAgain() throws Exception {
		HttpStub.HANDLERS.remove("QueryFirstPartsAll");
		HomePaperActivity home = launchHome();
		View noData = home.findViewById(R.id.netnotdate);
		waitFor(() -> state() == LoadingType.Fail);
		// The failure is known at once, but the no-data view stays hidden until the looper has run
		// 11 seconds of delayed work.
		assertEquals(View.GONE, noData.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StubServers.start();
		noData.performClick();
		waitFor(() -> shows(home, FIRST_NEWS));
	}

	@Test
	public void homeTabAndRetryShowTheColumnLoadedAgain() throws Exception {
		// The column list is empty, so the first load ends with only the refresh time shown; the
		// retry gets the real columns after the restart.
		HttpStub.HANDLERS.put("QueryParts", body -> "[]");
		HomePaperActivity home = launchHome();
		waitFor(() -> home.findViewById(R.id.slidi_list_refreshtime).getVisibility() == View.VISIBLE);
		StubServers.start();
		home.findViewById(R.id.netnotdate).performClick();
		waitFor(() -> shows(home, FIRST_NEWS));
		home.findViewById(R.id.home_iv).performClick();
		waitFor(() -> state() == LoadingType.Success);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(home, FIRST_NEWS));
	}

	@Test
	public void newsNoticeShowsTheColumnPointUntilPicked() throws Exception {
		signIn("孙七");
		HomePaperActivity first = launchHome();
		waitFor(() -> menu().getChildCount() == 3);
		// A news message for column p2 marks the second menu item. The flag outlives the activity,
		// so a fresh launch still shows the point until the column is picked.
		MessageStub.deliver(ContextDTO.getCurrentUserId(), "news", "{\"partId\":\"p2\"}");
		waitFor(() -> menu().getChildAt(1).findViewById(R.id.slide_menu_item_point).getVisibility() == View.VISIBLE);
		first.finish();
		HomePaperActivity home = launchHome();
		waitFor(() -> menu().getChildCount() == 3);
		ListView menu = menu();
		View button = home.findViewById(R.id.slidmenubut);
		button.performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		button.performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		button.performClick();
		assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(R.id.slide_menu_item_point).getVisibility());
		// Picking the column closes the menu, loads its news and clears the stored flag and the
		// point.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		waitFor(() -> shows(home, "老街改造完工"));
		assertFalse(HomeSharedPrefreshUtil.getInstance().getPartHasNewsMessage("p2"));
		assertEquals(View.INVISIBLE, menu.getChildAt(1).findViewById(R.id.slide_menu_item_point).getVisibility());
	}

	@Test
	public void bottomTabsOpenTheirScreens() throws Exception {
		HomePaperActivity home = launchHome();
		waitFor(() -> state() == LoadingType.Success);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_option_menu_5).getVisibility());
		// Before sign-in both the report tab and the gold tab open the login screen.
		assertEquals("LoginActivity", opens(home, R.id.revelations_iv));
		assertEquals("LoginActivity", opens(home, R.id.gold_iv));
		signIn("王五");
		ViewGroup report = (ViewGroup) home.findViewById(R.id.revelations_iv);
		View point = ((ViewGroup) report.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, point.getVisibility());
		assertEquals("NewsDisclosedActivity", opens(home, R.id.revelations_iv));
		// Opening the report screen hides its point.
		assertEquals(View.INVISIBLE, point.getVisibility());
		assertEquals("GoldMainActivity", opens(home, R.id.gold_iv));
		assertEquals("SettingActivity", opens(home, R.id.more_iv));
		home.findViewById(R.id.custom_iv).performClick();
		Intent custom = shadowOf(home).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18080/files/custom.html", ((CusTomTable) custom.getSerializableExtra("custom")).getUrl());
	}

	@Test
	public void backClosesTheMenuThenAsksThenCloses() throws Exception {
		HomePaperActivity home = launchHome();
		assertSame(HomePaperActivity.class, MarketMainActivity.userAppClass);
		home.toggle();
		// The first back closes the open menu, and the second shows the exit prompt. After 3
		// seconds the prompt has expired, so the third back only asks again; the fourth, right
		// after it, finishes the activity and clears the static menu fragment.
		back(home);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		back(home);
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertNull(HomePaperActivity.menuFragment);
	}

	@Test
	public void articleOpensWithTitleAndText() throws Exception {
		HomePaperActivity home = launchHome();
		waitFor(() -> shows(home, ARTICLE));
		((View) find(home.findViewById(R.id.content_frame), ARTICLE).getParent()).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity article = Robolectric.buildActivity(NewsContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertNotNull(find(article.findViewById(R.id.news_content_title), ARTICLE));
		assertTrue(((TextView) article.findViewById(R.id.news_content_text)).getText().toString().startsWith("地铁五号线全长"));
	}

	@Test
	public void reportIsPostedForTheUser() throws Exception {
		signIn("赵六");
		Activity report = Robolectric.buildActivity(NewsDisclosedActivity.class).setup().get();
		EditText text = (EditText) report.findViewById(R.id.disclosed_content);
		text.setText("路灯坏了");
		report.findViewById(R.id.disclosed_send).performClick();
		waitFor(() -> NewsStub.REVELATIONS.containsKey(ContextDTO.getCurrentUserId()));
		assertEquals(Arrays.asList("路灯坏了"), NewsStub.REVELATIONS.get(ContextDTO.getCurrentUserId()));
		// The send clears the input once the report has been posted.
		waitFor(() -> text.length() == 0);
	}

	private static boolean shows(Activity home, String text) {
		return find(home.findViewById(R.id.content_frame), text) != null;
	}

	private static LoadingType state() {
		return HomePaperActivity.menuFragment.getLoadingType();
	}

	private static ListView menu() {
		// The column ListView is the first child of the menu fragment's root view.
		return (ListView) ((ViewGroup) HomePaperActivity.menuFragment.getView()).getChildAt(0);
	}

	private static String opens(Activity home, int tab) {
		home.findViewById(tab).performClick();
		// Takes the started intent off the queue, so each call sees only the activity its own tap
		// started.
		Intent next = shadowOf(home).getNextStartedActivity();
		String name = next.getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static void back(Activity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
