/*
 * Tests SocketApi against the stub message server as the current user. A sent message gets an
 * acknowledgement callback, and sending raises IOException when the address points at a closed
 * port. Pushed chat messages are delivered and stored once per message id. The push test also
 * checks the stored chat rows, duplicate filtering by ContactDetailHelper and the recent-session
 * row built from the latest message.
 */
package com.jh.common.messagecenter.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.MessageStub;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SocketApiTest {
	private Context context;
	private SocketApi api;
	private String user;

	@Before
	public void setUp() {
		StubServers.start();
		context = RuntimeEnvironment.getApplication();
		api = SocketApi.getInstance(context);
		user = ContextDTO.getCurrentUserId();
	}

	@Test
	public void sentMessageGetsReceipt() throws Exception {
		final List<String> acks = new ArrayList<>();
		// The callback passes a success flag and a message id, so a receipt for m-ack reads "true
		// m-ack".
		api.setContactReqCallBack((ok, msgId) -> acks.add(ok + " " + msgId));
		api.sendMessage(user, "{}", "friend", "app", "m-ack");
		waitFor(() -> acks.contains("true m-ack"));
	}

	@Test
	public void sendFailsWhenServerIsDown() throws Exception {
		// Binding port 0 and closing at once yields a local port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// address is private, so reflection swaps it. finally restores the old value for later
		// tests on the shared instance.
		Field address = SocketApi.class.getDeclaredField("address");
		address.setAccessible(true);
		Object old = address.get(api);
		address.set(api, "127.0.0.1:" + closed.getLocalPort());
		try {
			// another user makes it reconnect, to the closed port
			api.sendMessage(user + "-other", "{}", user, "app", "m-fail");
			fail("sent with no server");
		} catch (IOException expected) {
		} finally {
			address.set(api, old);
		}
	}

	@Test
	public void pushedChatIsStoredOnce() throws Exception {
		final List<String> received = new ArrayList<>();
		api.setReceiveListener(entity -> received.add(entity.getMsgid()));
		api.connect(user);
		push(chat("m-1", "你好"));
		// The same m-1 is pushed twice, and both the listener and the store must keep only one
		// copy.
		push(chat("m-1", "你好"));
		push(chat("m-2", "再见"));
		waitFor(() -> received.contains("m-2"));
		assertEquals("[m-1, m-2]", received.toString());

		List<ChatMsgEntity> stored = ContactDetailHelper.getInstance(context).query(user, "friend", 0, 20);
		assertEquals(2, stored.size());
		List<MessageBody> again = new ArrayList<>();
		again.add(GsonUtil.parseMessage(chat("m-1", "你好"), MessageBody.class));
		// hasRepeatMsg removes bodies that are already stored, so a repeat of m-1 leaves the list
		// empty.
		ContactDetailHelper.getInstance(context).hasRepeatMsg(again);
		assertTrue(again.isEmpty());

		NewlyContactsDto session = null;
		// Keeps the session whose other side is friend; if several match, the last one wins.
		for (NewlyContactsDto dto : NewlyContactsHelper.getInstance(context).query(user)) {
			if ("friend".equals(dto.getOthersideuserid())) {
				session = dto;
			}
		}
		// The session carries the newest message, its sender's name and the unread state.
		assertEquals("再见", session.getMsgContent());
		assertEquals("朋友", session.getName());
		assertFalse(session.isRead());
	}

	/**
	 * Builds a type-1 message body from friend, stamped with the current time, as JSON in
	 * GsonUtil's format.
	 */
	private String chat(String msgId, String text) {
		MessageBody body = new MessageBody();
		body.setMsgId(msgId);
		body.setFromid("friend");
		body.setUserName("朋友");
		body.setMessage(text);
		body.setType(1);
		body.setDate(System.currentTimeMillis());
		return GsonUtil.format(body);
	}

	private void push(String body) throws Exception {
		MessageStub.deliver(user, "msg", body);
	}

	/**
	 * Makes up to 50 tries 100 ms apart, then one final check that fails the test if the condition
	 * never held.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
