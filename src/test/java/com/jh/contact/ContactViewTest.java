/*
 * Checks the session ordering, the emoji conversion and the three list adapters on their own,
 * feeding them objects built in the test and inspecting the row views they return.
 */
package com.jh.contact;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.adapter.ContactAdapter;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactViewTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static NewlyContactsDto session(String other, String name, Long time) {
		NewlyContactsDto s = new NewlyContactsDto();
		s.setOthersideuserid(other);
		s.setName(name);
		// A null time leaves the date null, and the comparator must put such a session last.
		s.setDate(time == null ? null : new Date(time));
		return s;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void sessionsNewestFirstUndatedLast() {
		List<NewlyContactsDto> l = Arrays.asList(session("a", "", null), session("b", "", 1000L), session("c", "", 3000L));
		// Expected order is c (3000), b (1000), then a with no date.
		Collections.sort(l, new SessionsComparator());
		assertEquals(Arrays.asList("c", "b", "a"),
				Arrays.asList(l.get(0).getOthersideuserid(), l.get(1).getOthersideuserid(), l.get(2).getOthersideuserid()));
	}

	@Test
	public void knownEmojiCodeBecomesImage() {
		// Only [微笑] is known: it becomes one ImageSpan over characters 1 to 5, the four characters
		// after 好, while [未知] stays as text and the string is unchanged.
		SpannableString s = FaceConversionUtil.getInstace().getExpressionString(ctx, "好[微笑]x[未知]");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(5, s.getSpanEnd(spans[0]));
		assertEquals("好[微笑]x[未知]", s.toString());
	}

	@Test
	public void sessionRows() {
		SessionAdapter a = new SessionAdapter(ctx);
		NewlyContactsDto voice = session("v", "李四", 2000L), pic = session("p", "王五", 1000L);
		voice.setSound("/s.amr");
		pic.setImg("http://i");
		// Passed in as pic, voice, ad, master; the rows come back as master, ad, voice, pic,
		// newest first by date, 4000, 3000, 2000, 1000.
		a.notifyData(new ArrayList<NewlyContactsDto>(Arrays.asList(pic, voice,
				session("d7b256b1-9376-4b1b-110f-71b22b338bb9", "x", 3000L), session("appmaster", "老板", 4000L))));
		View master = a.getView(0, null, null), ad = a.getView(1, null, null);
		assertEquals("[应用主]老板", text(master, R.id.tv_name));
		assertTrue(shown(master, R.id.appMaster));
		// The header letter is the last character of the name, so 老板 gives 板, just as 张三 gives 三
		// below.
		assertEquals("板", text(master, R.id.tv_header));
		assertEquals("广告消息", text(ad, R.id.tv_name));
		// The row with the fixed ad id is expected to show 广告消息 in place of its name x, to hide
		// the text and to show a header image.
		assertFalse(shown(ad, R.id.tv_msg_content));
		assertTrue(shown(ad, R.id.iv_header));
		assertEquals("[语音]", text(a.getView(2, null, null), R.id.tv_msg_content));
		assertEquals("[图片]", text(a.getView(3, null, null), R.id.tv_msg_content));
	}

	@Test
	public void contactRows() {
		ContactAdapter a = new ContactAdapter(ctx);
		a.notifyData(Arrays.asList(new ContactDTO("appmaster", "老板", null), new ContactDTO("u", "张三", null)));
		View master = a.getView(0, null, null), plain = a.getView(1, null, null);
		assertEquals("[应用主]老板", text(master, R.id.tv_name));
		// Only the appmaster row shows iv_message.
		assertTrue(shown(master, R.id.iv_message));
		assertEquals("张三", text(plain, R.id.tv_name));
		assertFalse(shown(plain, R.id.iv_message));
		assertEquals("三", text(plain, R.id.tv_header));
	}

	@Test
	public void chatTextRowOnARecycledVoiceRowPlaysNothingAndSerializes() throws Exception {
		ChatMsgAdapter a = new ChatMsgAdapter(ctx);
		ChatMsgEntity voice = new ChatMsgEntity(), text = new ChatMsgEntity();
		voice.setType(2);
		voice.setMessage("/s/1.amr");
		text.setType(1);
		text.setMessage("你好");
		a.getList().addAll(Arrays.asList(voice, text));
		// Row 1 is drawn into the view made for the voice at row 0; clicking it must not mark the
		// voice read, so nothing from the voice row stays attached to the view.
		a.getView(1, a.getView(0, null, null), null).findViewById(R.id.chat_layout).performClick();
		assertFalse(voice.isRead());
		text.setSpannableString(new SpannableString("你好"));
		// With a SpannableString set, the entity must still serialize; writeObject throws if a
		// field it writes cannot be serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(text);
	}
}
