/*
 * Drives the contact list, the session list and the chat screen under Robolectric, with the
 * message socket and the HTTP file server running locally, and checks what is drawn, what
 * ContactDetailHelper stores and what reaches the server. Before each test a fresh user id is
 * saved in the login_user preferences and the socket connects as that user, so rows left under
 * other ids stay out of every query. The results of clicks, pushes and downloads show up only some
 * time later, so they are awaited with waitFor, which polls a condition and drains the main looper
 * between tries.
 */
package com.jh.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.util.GsonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.HttpStub;
import stubserver.MessageStub;
import stubserver.StubServers;

/** The contact and chat screens, tried as a person would, against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Unique for each test instance, because the helpers and the socket are shared by all tests in
	 * the process.
	 */
	private final String user = "me" + System.nanoTime();
	private final ContactDetailHelper detail = ContactDetailHelper.getInstance(ctx);
	/**
	 * Running clock: each use adds 1000 ms, so seeded and pushed messages get strictly increasing
	 * dates.
	 */
	private long clock = System.currentTimeMillis();

	@Before
	public void signIn() throws Exception {
		StubServers.start();
		// The screens read the signed-in user from these keys; commit writes synchronously, so the
		// activity sees the values as soon as it is built.
		ctx.getSharedPreferences("login_user", Context.MODE_PRIVATE).edit().putString("userId", user).putString("userName", "我").commit();
		SocketApi.getInstance(ctx).connect(user);
	}

	@Test
	public void contactsAndSessions() throws Exception {
		// Three sessions dated 1000, 2000 and 3000; the session list is expected newest first, the
		// contact list holds only the first two, and appmaster is shown as [应用主]老板.
		seed("appmaster", "老板", 1000);
		seed("f1", "张三", 2000);
		seed("d7b256b1-9376-4b1b-110f-71b22b338bb9", "广告消息", 3000);
		ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView contacts = (ListView) a.mPager.getChildAt(0), sessions = a.getParentListview();
		waitFor(() -> sessions.getAdapter().getCount() == 3);
		assertEquals("[[应用主]老板, 张三]", texts(contacts, R.id.tv_name).toString());
		assertEquals("[广告消息, 张三, [应用主]老板]", texts(sessions, R.id.tv_name).toString());
		// A text from f2, who has no session yet, adds a fourth row on top, named after the
		// sender's userName 李四 and marked unread.
		push(body("c1", "f2", 1, "在吗"));
		waitFor(() -> sessions.getAdapter().getCount() == 4);
		View row = row(sessions, 0);
		assertEquals("李四", text(row, R.id.tv_name));
		assertEquals("在吗", text(row, R.id.tv_msg_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message).getVisibility());
		// Position 1 of the contact list is 张三, so the chat opens for f1 through the ContactDTO
		// extra.
		contacts.performItemClick(null, 1, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("f1", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
	}

	@Test
	public void sendTextAckedFailedAndResent() throws Exception {
		ContactDetailActivity a = chat("f1");
		ListView list = (ListView) a.findViewById(R.id.lv_chat);
		((EditText) a.findViewById(R.id.et_message)).setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("你好", text(row(list, 0), R.id.chat_message));
		// The newest stored row reaching comMeg 1 is the acknowledged state.
		waitFor(() -> stored("f1").get(0).getComMeg() == 1);

		// Reflection swaps the socket's private address for an unreachable port on the loopback
		// and reconnects, so the next send has no live connection; any IOException from that
		// connect is expected and ignored, and the old address is put back before the resend.
		Field address = SocketApi.class.getDeclaredField("address");
		address.setAccessible(true);
		SocketApi api = SocketApi.getInstance(ctx);
		Object old = address.get(api);
		address.set(api, "127.0.0.1:1");
		try {
			api.connect("nobody");// the server is down
		} catch (IOException down) {
		}
		// While this thread holds the SocketApi lock, any code that synchronizes on it must wait
		// until the click and the looper drain are done.
		synchronized (api) {// the send fails only after the new row is drawn
			((EditText) a.findViewById(R.id.et_message)).setText("再发");
			a.findViewById(R.id.btn_send).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits until the second row shows its failure icon, which must be visible before a click
		// on it can resend.
		waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.chat_uploadfailorunread).isShown());
		address.set(api, old);
		// With the real address back, clicking the failure icon resends, and the newest stored row
		// becomes 再发 in state 1.
		list.getChildAt(1).findViewById(R.id.chat_uploadfailorunread).performClick();
		waitFor(() -> stored("f1").get(0).getComMeg() == 1);
		assertEquals("再发", stored("f1").get(0).getMessage());
	}

	@Test
	public void pictureToAnOfflineFriendArrivesWhenHeConnectsWithTheProfileName() throws Exception {
		// The profile name 明哥 saved here is expected to come back later as the userName of the
		// picture message.
		Activity profile = Robolectric.buildActivity(PersonalInfomationActivity.class).setup().get();
		((EditText) profile.findViewById(com.jh.news.R.id.personal_name)).setText("明哥");
		profile.findViewById(com.jh.news.R.id.include_nav_usercenter_exit).performClick();
		// Built from the user id, so this friend id is unique and has never connected; the picture
		// must be held for it until it logs in.
		String friendId = "f" + user;
		ContactDetailActivity a = chat(friendId);
		// The file name has a space and non-ASCII characters, which the upload is expected to
		// handle.
		File picture = new File(ctx.getCacheDir(), "聊天 照片.png");
		Files.copy(new File("stubs/server/data/red.png").toPath(), picture.toPath());
		a.findViewById(R.id.btn_picture).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		// Answers the image picker as if the user had chosen the copied file, by its file Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> stored(friendId).get(0).getComMeg() == 1);
		// A raw connection to the message port logs in as the friend; the server then delivers the
		// held message as one JSON line with a body field.
		Socket friend = new Socket("127.0.0.1", MessageStub.PORT);
		friend.setSoTimeout(10000);
		friend.getOutputStream().write(("{\"type\":\"login\",\"userId\":\"" + friendId + "\"}\n").getBytes());
		String line = new BufferedReader(new InputStreamReader(friend.getInputStream(), "UTF-8")).readLine();
		friend.close();
		MessageBody sent = GsonUtil.parseMessage(new JSONObject(line).getString("body"), MessageBody.class);
		// The picture arrives as type 3, its message being the uploaded file URL, and downloading
		// that URL must give the local file's length.
		assertEquals(3, sent.getType());
		assertEquals("明哥", sent.getUserName());
		assertTrue(sent.getMessage().startsWith("http://127.0.0.1:18080/files/"));
		assertEquals(picture.length(), ((HttpURLConnection) new URL(sent.getMessage()).openConnection()).getContentLength());
		row((ListView) a.findViewById(R.id.lv_chat), 0).findViewById(R.id.chat_message_image).performClick();
		assertEquals(ImageShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void olderPagesComeInFrontAtTheTop() throws Exception {
		// Twenty-four read messages one second apart; the chat shows the newest 20, so the top row
		// is 第5条.
		for (int i = 1; i <= 24; i++) {
			ChatMsgEntity e = new ChatMsgEntity();
			e.setUserid(user);
			e.setContactDTO(new ContactDTO("f5", "朋友", null));
			e.setMsgid("p" + i + user);
			e.setType(1);
			e.setMessage("第" + i + "条");
			e.setDate(new Date(clock += 1000));
			e.setRead(true);
			detail.insert(e);
		}
		ContactDetailActivity a = chat("f5");
		ListView list = (ListView) a.findViewById(R.id.lv_chat);
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals("第5条", text(row(list, 0), R.id.chat_message));
		((EditText) a.findViewById(R.id.et_message)).setText("新的");
		a.findViewById(R.id.btn_send).performClick();
		// Scrolling to the top after the send asks for older rows: the 4 left are put in front, 20
		// + 1 sent + 4 = 25, and the list keeps its place with first visible position 4.
		list.setSelection(0);
		waitFor(() -> list.getAdapter().getCount() == 25);
		assertEquals("[第1条, 第2条, 第3条, 第4条, 第5条]", texts(list, R.id.chat_message).subList(0, 5).toString());
		assertEquals(4, list.getFirstVisiblePosition());
	}

	@Test
	public void receivedVoicesStoredOnceDownloadedOnce() throws Exception {
		// External storage is reported as mounted for the voice downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<DataSource> played = new ArrayList<DataSource>();
		// Records each DataSource handed to the media player and reports a 1000 ms duration, so
		// the plays can be counted and compared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ContactDetailActivity a = chat("f4");
		ListView list = (ListView) a.findViewById(R.id.lv_chat);
		String[] urls = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each file holds one byte equal to its index, so the two downloads can be told apart.
			HttpStub.putFile(user + i + ".amr", new byte[] { (byte) i });
			urls[i] = "http://127.0.0.1:18080/files/" + user + i + ".amr";
		}
		push(body("v0", "f4", 2, urls[0]));
		// The same msgId v0 pushed twice must be stored and shown only once.
		push(body("v0", "f4", 2, urls[0]));
		push(body("v1", "f4", 2, urls[1]));
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, stored("f4").size());
		ChatMsgEntity[] voices = new ChatMsgEntity[2];
		for (int i = 0; i < 2; i++) {
			ChatMsgEntity voice = voices[i] = (ChatMsgEntity) list.getAdapter().getItem(i);
			// stored() is newest first while the adapter is oldest first, so adapter position i is
			// stored index 1 - i; for example, position 0 maps to stored index 1.
			int newestFirst = 1 - i;
			row(list, i).findViewById(R.id.chat_layout).performClick();
			// After the click the entity's message changes from the URL to a local path, and the
			// stored row must carry the same path.
			waitFor(() -> !voice.getMessage().startsWith("http") && stored("f4").get(newestFirst).getMessage().equals(voice.getMessage()));
		}
		for (int i = 0; i < 2; i++) {
			// The first play of each voice uses its URL, and the downloaded file holds the right
			// byte.
			assertEquals(DataSource.toDataSource(urls[i]), played.get(i));
			assertArrayEquals(new byte[] { (byte) i }, Files.readAllBytes(new File(voices[i].getMessage()).toPath()));
		}
		// An old modification time is set; the second play must use the local file, and a new
		// download would change that time.
		new File(voices[0].getMessage()).setLastModified(1000);
		row(list, 0).findViewById(R.id.chat_layout).performClick();
		waitFor(() -> played.size() == 3);
		assertEquals(DataSource.toDataSource(voices[0].getMessage()), played.get(2));
		// Gives a late download time to finish before the modification time is checked.
		Thread.sleep(300);
		assertEquals(1000, new File(voices[0].getMessage()).lastModified());
	}

	@Test
	public void pictureUploadedButNotSentShowsTheFailure() throws Exception {
		ContactDetailActivity a = chat("f6");
		File picture = new File(ctx.getCacheDir(), "p.png");
		Files.copy(new File("stubs/server/data/red.png").toPath(), picture.toPath());
		Field address = SocketApi.class.getDeclaredField("address");
		address.setAccessible(true);
		SocketApi api = SocketApi.getInstance(ctx);
		Object old = address.get(api);
		// Only the socket address is broken; uploads go to the HTTP file server, which stays up.
		address.set(api, "127.0.0.1:1");
		try {
			api.connect("nobody");// the message server is down, the file server is not
		} catch (IOException down) {
		}
		try {
			a.findViewById(R.id.btn_picture).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picture)));
			// comMeg 2 is the failed state for the stored picture, and its row must show the
			// failure icon.
			waitFor(() -> stored("f6").get(0).getComMeg() == 2);
			View row = row((ListView) a.findViewById(R.id.lv_chat), 0);
			assertEquals(View.VISIBLE, row.findViewById(R.id.chat_uploadfailorunread).getVisibility());
		} finally {
			address.set(api, old);
		}
	}

	/**
	 * Opens a chat with other and passes the contact in the ContactDTO extra that the screen
	 * reads.
	 */
	private ContactDetailActivity chat(String other) {
		Intent i = new Intent(ctx, ContactDetailActivity.class).putExtra("ContactDTO", new ContactDTO(other, "朋友", null));
		return Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
	}

	private List<ChatMsgEntity> stored(String other) throws Exception {
		// Up to 20 stored messages with other, newest first, for this test's user.
		return detail.query(user, other, 0, 20);
	}

	private void seed(String other, String name, long time) {
		NewlyContactsDto s = new NewlyContactsDto();
		s.setLoginUserId(user);
		s.setOthersideuserid(other);
		s.setName(name);
		s.setRead(true);
		s.setDate(new Date(time));
		// Stored through updateAdviewsList, after which the contact and session lists show these
		// rows.
		NewlyContactsHelper.getInstance(ctx).updateAdviewsList(s);
	}

	private String body(String msgId, String from, int type, String message) {
		MessageBody b = new MessageBody();
		// Adding the user to the id keeps message ids unique across tests, since stored ids are
		// checked for repeats.
		b.setMsgId(msgId + user);
		b.setFromid(from);
		b.setUserName("李四");
		b.setType(type);
		b.setMessage(message);
		b.setDate(clock += 1000);
		// The JSON produced here is what MessageStub delivers as a msg packet.
		return GsonUtil.format(b);
	}

	private void push(String body) throws Exception {
		MessageStub.deliver(user, "msg", body);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view without recycling, so its widgets reflect only item i.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 50 tries 100 ms apart, about five seconds, draining the main looper each time so
		// that posted UI work runs; the final assert fails if the condition never held.
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
