/*
 * Follows marketing messages from arrival to screen: ads pushed over the socket or passed to
 * MessageManager.hasMessage are stored through AdvertisiterDBOperator and NewlyContactsHelper,
 * notified when another app is in front, and shown by MarketMainActivity, the ad list
 * AdvertisiterListActivity and the ad conversation AdvertisiterChatActivity. front sets the
 * foreground app by setting the ActivityManager's running tasks, and ActivityController pause,
 * resume and newIntent stand for leaving a screen and coming back to it. Most end states are
 * compared through state, which turns each session into one line of sender, text and read flag and
 * sorts the lines, so the order of rows does not matter.
 */
package com.jh.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.*;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.activity.*;
import com.jh.market.callback.*;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.util.GsonUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;
import java.util.concurrent.Callable;

import stubserver.AdStub;
import stubserver.HttpStub;
import stubserver.MessageStub;
import stubserver.StubServers;

/** Each test signs in its own user: the stores and MessageManager are process singletons. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final AdvertisiterDBOperator db = AdvertisiterDBOperator.getInstance();
	private final MessageManager manager = MessageManager.getInstance();
	private final NewlyContactsHelper sessions = NewlyContactsHelper.getInstance(ctx);
	/**
	 * Set in setUp; every ad and message id in a test is tied to it.
	 */
	private String user;

	@Before
	public void setUp() {
		StubServers.start();
		user = "u" + System.nanoTime();
		ctx.getSharedPreferences("login_user", Application.MODE_PRIVATE).edit().putString("userId", user).commit();
		// Each test starts with this app in front; tests that expect notifications switch to
		// another package first.
		front(ctx.getPackageName());
		NotificationUtilAdviews.getInstance().getNotificationChatMsgList();
	}

	/** The package of the top running task, as a device reports it. */
	private void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, "Top");
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private AdvertiseMessageDto ad(String msgid, String from, long time, String text, String img, String url) {
		AdvertiseMessageDto d = new AdvertiseMessageDto();
		// Message ids carry the user suffix, so a repeated id can only come from the same test.
		d.setMsgid(msgid + user);
		d.setLoginUserId(user);
		d.setFromid(from);
		d.setUserName("商家" + from);
		d.setDate(new Date(time));
		// One content entry with text, picture URL and link, any of which may be null.
		d.setContent(Collections.singletonList(new AdvertiseMessageDto.MessageDetal(text, img, url)));
		return d;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private List<ChatMsgEntity> msgs(String from) {
		// Up to 10 stored ad messages from one sender for this user; the tests read later indexes
		// as later messages, so get(1) is the first reply.
		return db.getAdviewsChatMsg(user, from, null, 10);
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void push(AdvertiseMessageDto d) throws Exception {
		MessageStub.deliver(user, "ad", GsonUtil.format(d));
	}

	@Test
	public void pushedAdIsStoredOnceUnreadAndNotified() throws Exception {
		// Another app is in front, so the pushes must be notified as well as stored.
		front("other.app");
		SocketApi.getInstance(ctx).connect(user);
		push(ad("p1", "shop", 1000, "新品", null, null));
		// The repeated p1 is stored once, which gives 2 messages and 2 notified entries.
		push(ad("p1", "shop", 1000, "新品", null, null));
		push(ad("p2", "shop", 2000, "特价", null, null));
		waitFor(() -> msgs("shop").size() == 2);
		assertTrue(AdvertiseSetting.getInstance(ctx).hasMessage(user));
		NewlyContactsDto session = sessions.query(user).get(0);
		assertEquals("广告消息", session.getName());
		assertFalse(session.isRead());
		assertEquals(2, NotificationUtilAdviews.getInstance().getNotificationChatMsgList().size());
		// The notification opens MarketMainActivity with isMessage set to true.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MarketMainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isMessage", false));
	}

	@Test
	public void mainScreenShowsAdRowOpensListAndChatsAndGoesBack() throws Exception {
		var c = Robolectric.buildActivity(MarketMainActivity.class,
				new Intent().putExtra("isMessage", true)).setup();
		MarketMainActivity a = c.get();
		assertEquals("营销消息", text(a.getWindow().getDecorView(), R.id.tv_title));
		// With the main screen in front, the ad updates its row and is not notified.
		manager.hasMessage(ad("m1", "shop", 1000, "新品", null, null));
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.getParentListview();
		View adRow = row(lv, 0);
		assertEquals("广告消息", text(adRow, R.id.tv_name));
		assertEquals(View.VISIBLE, shown(adRow, R.id.iv_message));
		assertTrue(notifications().isEmpty());
		// Opening the ad row starts the ad list and clears the ad unread flag.
		lv.performItemClick(adRow, 0, 0);
		assertEquals(AdvertisiterListActivity.class.getName(), started(a));
		assertFalse(AdvertiseSetting.getInstance(ctx).hasMessage(user));
		SessionAdapter rows = (SessionAdapter) lv.getAdapter();
		Object before = rows.getAdapterListData();
		c.pause().resume();// back from the ad list: the sessions are read again
		// A new list object after the resume shows the reload has finished, and the ad row's
		// unread marker is then gone.
		waitFor(() -> rows.getAdapterListData() != before);
		assertEquals(View.GONE, shown(row(lv, 0), R.id.iv_message));

		NewlyContactsDto chat = new NewlyContactsDto();
		chat.setOthersideuserid("friend");
		chat.setDate(new Date());
		// A chat session dated now is newer than the ad at 1000, so it takes row 0.
		a.notifiParentRefreshUi(chat);
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("friend", ((ContactDTO) open.getSerializableExtra("ContactDTO")).getUserid());

		// Back finishes the screen and starts nothing, while the back arrow starts userAppClass;
		// that field is reset at once so that other tests are not affected.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		MarketMainActivity.userAppClass = LoginActivity.class;
		a.findViewById(R.id.iv_retu).performClick();
		MarketMainActivity.userAppClass = null;
		assertEquals(LoginActivity.class.getName(), started(a));
		c.pause().destroy();
	}

	@Test
	public void adListMergesDeletesAndTakesNotifiedAds() throws Exception {
		// Three ads from two senders; the list shows one row per sender, a showing its newest
		// text.
		db.insertAdvertMessage(ad("l1", "a", 1000, "a旧", null, null));
		db.insertAdvertMessage(ad("l2", "a", 3000, "a新", null, null));
		db.insertAdvertMessage(ad("l3", "b", 2000, null, "http://127.0.0.1:18080/files/red.png", null));
		var c = Robolectric.buildActivity(AdvertisiterListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_contacts);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		c.pause();// in the background, an ad is notified; it is merged on return
		front("other.app");
		// Dated 500, older than the rest, so n's row comes last; its only content is a link, which
		// is shown as the row text, as a picture-only ad shows [图片].
		manager.hasMessage(ad("l4", "n", 500, null, null, "www.n.com"));
		front(ctx.getPackageName());
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("a新", text(row(lv, 0), R.id.tv_msg_content));
		assertEquals("[图片]", text(row(lv, 1), R.id.tv_msg_content));
		assertEquals("www.n.com", text(row(lv, 2), R.id.tv_msg_content));
		assertEquals(View.VISIBLE, shown(row(lv, 0), R.id.iv_message));
		// The merged ad is taken out of the notification list, and nothing stays notified.
		assertFalse(NotificationUtilAdviews.getInstance().isNotificationChatMsg());
		assertTrue(notifications().isEmpty());

		// c at 5000 adds a new top row, and b at 4000 updates b's row, which moves to second
		// place.
		manager.hasMessage(ad("l5", "c", 5000, "c来了", null, null));
		manager.hasMessage(ad("l6", "b", 4000, "b新", null, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("商家c", text(row(lv, 0), R.id.tv_name));
		assertEquals("b新", text(row(lv, 1), R.id.tv_msg_content));

		// Long-pressing row 1, b, opens the delete dialog; d arrives before the delete is
		// confirmed, so four rows remain in both the store and the list, b's messages are gone and
		// c's remain.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		manager.hasMessage(ad("l7", "d", 6000, "d来了", null, null));// comes on top while the dialog shows
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals(4, sessions.queryAdviewsList(user).size());
		assertTrue(msgs("b").isEmpty());
		assertEquals(1, msgs("c").size());
		c.pause().destroy();
	}

	@Test
	public void notifiedAdsShownFromTheStoreAreNotMergedAgain() throws Exception {
		db.insertAdvertMessage(ad("n0", "b", 1000, "b旧", null, null));
		front("other.app");
		manager.hasMessage(ad("n1", "a", 2000, "a的", null, null));
		manager.hasMessage(ad("n2", "b", 3000, "b新", null, null));
		manager.hasMessage(ad("n3", "c", 4000, "c的", null, null));
		front(ctx.getPackageName());
		Robolectric.buildActivity(MarketMainActivity.class, new Intent().putExtra("isMessage", true)).setup().pause();
		var c = Robolectric.buildActivity(AdvertisiterListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_contacts);
		waitFor(() -> lv.getAdapter() != null);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.listselect_deletebut).performClick();
		lv.performItemClick(null, 1, 0);
		Intent chat = shadowOf(c.get()).getNextStartedActivity();
		c.pause();
		back(Robolectric.buildActivity(AdvertisiterChatActivity.class, chat).setup(), c);
		// Expected end state: c's row deleted, a read with a的, b unread with its newest text b新.
		waitFor(() -> state(sessions.queryAdviewsList(user)).equals("[a a的 true, b b新 false]"));
		assertEquals("[a a的 true, b b新 false]", state(rows(lv)));
	}

	@Test
	public void aSessionBroughtBackBeforeTheListLoadedIsShown() throws Exception {
		db.insertAdvertMessage(ad("e1", "a", 1000, "a旧", null, null));
		NewlyContactsDto back = new NewlyContactsDto();
		back.setOthersideuserid("a");
		back.setMsgContent("a新");
		back.setDate(new Date(2000));
		ActivityController<AdvertisiterListActivity> c;
		synchronized (sessions) {// the list's load waits on the store
			// The new intent with session back, a新 at 2000, is delivered while the store's lock is
			// held, so it reaches the list before the load, which must still show it, read.
			c = Robolectric.buildActivity(AdvertisiterListActivity.class).setup().newIntent(new Intent().putExtra("session", back));
		}
		ListView lv = c.get().findViewById(R.id.lv_contacts);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("[a a新 true]", state(rows(lv)));
		c.pause().destroy();
	}

	@Test
	public void backFromAConversationShowsTheNewestAdItShowed() throws Exception {
		db.insertAdvertMessage(ad("g1", "a", 1000, "a旧", null, null));
		var c = Robolectric.buildActivity(AdvertisiterListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_contacts);
		var conversation = openFirstRow(c);
		// g2 arrives while the conversation with a covers the list; after back the list must show
		// a新 as read, and the session must keep g2 as its message id.
		manager.hasMessage(ad("g2", "a", 2000, "a新", null, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) conversation.get().findViewById(R.id.lv_chat)).getAdapter().getCount());
		back(conversation, c);
		waitFor(() -> state(sessions.queryAdviewsList(user)).equals("[a a新 true]"));
		assertEquals("[a a新 true]", state(rows(lv)));
		assertEquals("g2" + user, sessions.queryAdviewsList(user).get(0).getMsgId());
	}

	@Test
	public void adsNotifiedInTheBackgroundAndShownByTheConversationAreReadInTheListAfterBack() throws Exception {
		db.insertAdvertMessage(ad("k1", "b", 1000, "b旧", null, null));
		var c = Robolectric.buildActivity(AdvertisiterListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_contacts);
		var conversation = openFirstRow(c).pause();
		front("other.app");
		// b二, b三 and d的 arrive while the conversation is paused and another app is in front; on
		// resume the conversation shows b's ads, so after back b is read with b三 and d stays
		// unread.
		manager.hasMessage(ad("k2", "b", 2000, "b二", null, null));
		manager.hasMessage(ad("k3", "b", 3000, "b三", null, null));
		manager.hasMessage(ad("k4", "d", 2500, "d的", null, null));
		front(ctx.getPackageName());
		conversation.resume();
		back(conversation, c);
		waitFor(() -> state(sessions.queryAdviewsList(user)).equals("[b b三 true, d d的 false]"));
		assertEquals("[b b三 true, d d的 false]", state(rows(lv)));
	}

	@Test
	public void aCoveredConversationShowsOnReturnTheAdsThatCameMeanwhile() throws Exception {
		db.insertAdvertMessage(ad("h1", "a", 1000, "a旧", null, null));
		var conversation = Robolectric.buildActivity(AdvertisiterChatActivity.class,
				new Intent().putExtra("ContactDTO", new ContactDTO("a", "商家a", null))).setup().pause();
		manager.hasMessage(ad("h2", "a", 2000, "a新", null, null));
		// Resumed, paused and resumed again: the ad that came while paused must appear once, which
		// gives 2 rows.
		conversation.resume().pause().resume();
		ListView lv = conversation.get().findViewById(R.id.lv_chat);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("a新", text(row(lv, 1), R.id.chat_message));
		conversation.get().onBackPressed();
		// Back starts the list with the newest shown ad in the session extra.
		Intent back = shadowOf(conversation.get()).getNextStartedActivity();
		assertEquals("a新", ((NewlyContactsDto) back.getSerializableExtra("session")).getMsgContent());
	}

	/** Opens the conversation of the list's first row, which covers the list. */
	private static ActivityController<AdvertisiterChatActivity> openFirstRow(ActivityController<AdvertisiterListActivity> list) throws Exception {
		ListView lv = list.get().findViewById(R.id.lv_contacts);
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		// The list is paused, as when it is covered, before the conversation is built from the
		// intent it started.
		list.pause();
		return Robolectric.buildActivity(AdvertisiterChatActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
	}

	/** Back from the conversation to the list that opened it (singleTask: a new intent). */
	private static void back(ActivityController<AdvertisiterChatActivity> conversation, ActivityController<AdvertisiterListActivity> list) {
		conversation.get().findViewById(R.id.iv_retu).performClick();
		// The conversation is destroyed only after the list has taken its intent, and the looper
		// is drained so that posted updates land.
		list.newIntent(shadowOf(conversation.get()).getNextStartedActivity()).resume();
		conversation.pause().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<NewlyContactsDto> rows(ListView lv) {
		List<NewlyContactsDto> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add((NewlyContactsDto) lv.getAdapter().getItem(i));
		}
		return rows;
	}

	private static String state(List<NewlyContactsDto> rows) {
		List<String> out = new ArrayList<>();
		for (NewlyContactsDto r : rows) {
			out.add(r.getOthersideuserid() + " " + r.getMsgContent() + " " + r.isRead());
		}
		// Sorting makes the comparison independent of row order.
		Collections.sort(out);
		return out.toString();
	}

	@Test
	public void adConversationLinksPictureAndReplies() throws Exception {
		String img = "http://127.0.0.1:18080/files/red.png";
		db.insertAdvertMessage(ad("c1", "shop", 1000, "看看", img, "www.shop.com"));
		ContactDTO shop = new ContactDTO("shop", "商家shop", null);
		// The ad's message id on the contact is the key under which the replies are kept in
		// AdStub.REPLIES.
		shop.setMsgId("c1" + user);
		AdvertisiterChatActivity a = Robolectric.buildActivity(AdvertisiterChatActivity.class,
				new Intent().putExtra("ContactDTO", shop)).setup().get();
		ListView lv = a.findViewById(R.id.lv_chat);
		View ad = row(lv, 0);
		assertEquals("看看", text(ad, R.id.chat_message));
		ad.findViewById(R.id.tv_to_advertise).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.shop.com", link.getDataString());
		ad.findViewById(R.id.chat_message_image).performClick();
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals(img, pic.getStringExtra("image"));

		EditText box = a.findViewById(R.id.et_reply);
		box.setText("谢谢");
		a.findViewById(R.id.btn_send).performClick();
		// computeIfAbsent returns the same list the server side fills, so it can be polled before
		// any reply arrives.
		List<String> replies = AdStub.REPLIES.computeIfAbsent(shop.getMsgId(), k -> new ArrayList<>());
		waitFor(() -> replies.size() == 1);
		assertTrue(replies.get(0).contains("谢谢"));
		waitFor(() -> msgs("shop").get(1).getComMeg() == 1);

		// With the GetReply handler removed the reply fails, and the third stored message reaches
		// comMeg 2 with the failure icon shown; StubServers.start is expected to put the handler
		// back, and a click on the icon resends the reply.
		HttpStub.HANDLERS.remove("GetReply");
		box.setText("在吗");
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> msgs("shop").get(2).getComMeg() == 2);
		View failed = row(lv, 2);
		assertEquals(View.VISIBLE, shown(failed, R.id.chat_uploadfail));
		StubServers.start();
		failed.findViewById(R.id.chat_uploadfail).performClick();
		waitFor(() -> replies.size() == 2);
		waitFor(() -> msgs("shop").get(2).getComMeg() == 1);
		assertEquals(View.GONE, shown(row(lv, 2), R.id.chat_uploadfail));

		// Back from the conversation starts the list, where the ad row must now be read.
		a.findViewById(R.id.iv_retu).performClick();
		var c = Robolectric.buildActivity(AdvertisiterListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ListView rows = c.get().findViewById(R.id.lv_contacts);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(View.GONE, shown(row(rows, 0), R.id.iv_message));
		waitFor(() -> sessions.queryAdviewsList(user).get(0).isRead());
		c.pause().destroy();
	}

	@Test
	public void managerStoresEachAdOnceAndNotifiesInBackground() {
		List<String> got = new ArrayList<>();
		// A registered handler stands for a screen in front; it receives r1 only once, despite the
		// repeat.
		AdvertiseMessageHandler screen = d -> got.add(d.getMsgid());
		manager.addHandler(screen);
		manager.hasMessage(ad("r1", "shop", 1000, "一", null, null));
		manager.hasMessage(ad("r1", "shop", 1000, "一", null, null));
		front("other.app");
		manager.hasMessage(ad("r2", "shop", 2000, "二", null, null));
		// a push that reaches the process while it has no task is notified too
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		manager.hasMessage(ad("r3", "shop", 3000, "三", null, null));
		// The handler got only r1, sent while this app was in front; r2 and r3 were notified under
		// one notification, and all three ads are stored.
		manager.removeHandler(screen);
		assertEquals(Collections.singletonList("r1" + user), got);
		assertEquals(1, notifications().size());
		List<AdvertiseMessageDto> notified = NotificationUtilAdviews.getInstance().getNotificationChatMsgList();
		assertEquals("r2" + user, notified.get(0).getMsgid());
		assertEquals("r3" + user, notified.get(1).getMsgid());
		assertEquals(3, msgs("shop").size());
	}

	@Test
	public void operatorWritesSessionListRowAndMessageOnce() throws Exception {
		// Writing the same ad twice gives one summary named 广告消息, one list row for shop with its
		// picture, and one message that keeps the link as url.
		db.insertAdvertMessage(ad("w1", "shop", 1000, "文", "pic", "url"));
		db.insertAdvertMessage(ad("w1", "shop", 1000, "文", "pic", "url"));
		List<NewlyContactsDto> summary = sessions.query(user), rows = sessions.queryAdviewsList(user);
		assertEquals(1, summary.size());
		assertEquals("广告消息", summary.get(0).getName());
		assertEquals(1, rows.size());
		assertEquals("shop", rows.get(0).getOthersideuserid());
		assertEquals("pic", rows.get(0).getImg());
		assertEquals(1, msgs("shop").size());
		assertEquals("url", msgs("shop").get(0).getUrl());
	}
}
