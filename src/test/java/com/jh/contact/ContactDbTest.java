/*
 * Exercises the two chat stores directly under Robolectric: NewlyContactsHelper holds one session
 * summary per signed-in user and other party, and ContactDetailHelper holds each message and
 * returns it in pages. Each test writes rows under its own user ids, so rows that other tests
 * leave in the shared stores never change its counts or pages.
 */
package com.jh.contact;

import static org.junit.Assert.*;

import android.content.Context;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The chat stores; each test uses its own user ids, the helpers being process singletons. */
@RunWith(RobolectricTestRunner.class)
public class ContactDbTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContactDetailHelper detail = ContactDetailHelper.getInstance(ctx);

	/**
	 * Builds a message from user to other with a fixed contact name; time is in epoch milliseconds
	 * and becomes the message Date.
	 */
	private static ChatMsgEntity msg(String user, String other, String msgid, long time, int type, String text) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setUserid(user);
		e.setContactDTO(new ContactDTO(other, "张三", null));
		e.setMsgid(msgid);
		e.setDate(new Date(time));
		e.setType(type);
		e.setMessage(text);
		return e;
	}

	@Test
	public void sessionUpsertKeepsOneRowPerPair() throws Exception {
		NewlyContactsHelper h = NewlyContactsHelper.getInstance(ctx);
		// A text and then a voice for the same pair: the second insert replaces the single summary
		// row, so it holds the voice path as sound, no text content, the read flag and the later
		// date 2000.
		h.insert(msg("u1", "o1", "a", 1000, 1, "hi"));
		ChatMsgEntity voice = msg("u1", "o1", "b", 2000, 2, "/s/1.amr");
		voice.setReadFromNewlyContacts(true);
		h.insert(voice);
		List<NewlyContactsDto> list = h.query("u1");
		assertEquals(1, list.size());
		NewlyContactsDto s = list.get(0);
		assertEquals("o1", s.getOthersideuserid());
		assertEquals("/s/1.amr", s.getSound());
		assertNull(s.getMsgContent());
		assertTrue(s.isRead());
		assertEquals(2000, s.getDate().getTime());
	}

	@Test
	public void pagesCountBackFromTheNewest() throws Exception {
		// Twenty-five messages m0 to m24, dated 0 to 24000 ms.
		for (int i = 0; i < 25; i++) {
			detail.insert(msg("u2", "o2", "p" + i, 1000L * i, 1, "m" + i));
		}
		// Page 0 with size 10 is the newest ten, newest first, so m24 down to m15.
		List<ChatMsgEntity> first = detail.query("u2", "o2", 0, 10);
		assertEquals("m24", first.get(0).getMessage());
		assertEquals("m15", first.get(9).getMessage());
		// Page 2 with size 10 skips the newest twenty and leaves only the five oldest, m0 to m4,
		// which this page is expected to return from oldest to newest.
		List<ChatMsgEntity> last = detail.query("u2", "o2", 2, 10);
		assertEquals(5, last.size());
		assertEquals("m0", last.get(0).getMessage());
		assertEquals("m4", last.get(4).getMessage());
	}

	@Test
	public void knownMessageIdsAreSkipped() throws Exception {
		// Two rows share msgid d1, so only d1 and d2 are stored, giving the count of 2 below.
		detail.insert(Arrays.asList(msg("u3", "o3", "d1", 1000, 1, "x"), msg("u3", "o3", "d1", 2000, 1, "x"),
				msg("u3", "o3", "d2", 3000, 1, "y")));
		assertEquals(2, detail.query("u3", "o3", 0, 10).size());
		MessageBody known = new MessageBody(), fresh = new MessageBody();
		known.setMsgId("d1");
		fresh.setMsgId("d9");
		List<MessageBody> bodies = new ArrayList<MessageBody>(Arrays.asList(known, fresh));
		// hasRepeatMsg edits the given list in place and removes each body whose id is already
		// stored, so the list must be mutable; that is why Arrays.asList is copied into an
		// ArrayList.
		detail.hasRepeatMsg(bodies);
		assertEquals(Arrays.asList(fresh), bodies);
		assertTrue(detail.hasMessage("u3", "d2"));
		// The lookup matches on both the user id and the message id, so the same id under another
		// user is not found.
		assertFalse(detail.hasMessage("u3x", "d2"));
	}

	@Test
	public void readAndSendStatesAreSaved() throws Exception {
		ChatMsgEntity e = msg("u4", "o4", "r1", 5000, 2, "/s.amr");
		// Stored with send state 0; updateAllState is expected to turn it into 2, and updateRead
		// marks the voice read.
		e.setComMeg(0);
		detail.insert(e);
		ChatMsgEntity stored = detail.query("u4", "o4", 0, 10).get(0);
		assertFalse(stored.isRead());
		detail.updateRead(stored);
		detail.updateAllState();
		stored = detail.query("u4", "o4", 0, 10).get(0);
		assertTrue(stored.isRead());
		assertEquals(2, stored.getComMeg());
	}

	@Test
	public void adWithoutContentStoredOnceAndDeletedAloneWithItsVoices() throws Exception {
		AdvertiseMessageDto ad = new AdvertiseMessageDto();
		ad.setLoginUserId("u5");
		ad.setFromid("ad5");
		ad.setMsgid("m5");
		ad.setDate(new Date(1000));
		// One empty detail entry: the ad has content, but no text, picture or link in it.
		ad.setContent(Arrays.asList(new AdvertiseMessageDto.MessageDetal()));
		detail.insertAdviewsChatMsg(ad);
		// Storing the same ad twice still leaves one row.
		detail.insertAdviewsChatMsg(ad);
		assertEquals(1, detail.query("u5", "ad5", 0, 10).size());
		detail.insert(msg("u5", "o5", "v5", 2000, 2, "/s.amr"));
		// Removes the ad rows for u5 and keeps the ordinary voice message with o5.
		detail.deleteAllAdData("u5");
		assertEquals(0, detail.query("u5", "ad5", 0, 10).size());
		assertEquals(1, detail.query("u5", "o5", 0, 10).size());
	}
}
