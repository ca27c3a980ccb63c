/*
 * Groups the storage calls for advertisement messages behind one eagerly built singleton. Every
 * read and write is passed to NewlyContactsHelper or ContactDetailHelper, using the application
 * context captured at construction. Storing a message writes three records: a contact summary row
 * built by advertiseToNewly, an adviews list entry and a chat message. Deleting removes matching
 * rows through both helpers. Several methods catch any exception, print it, and fall back to a
 * null result or to no change, so callers see failure only as a null list or as nothing happening.
 */
package com.jh.market.db;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdvertisiterDBOperator {

	/**
	 * Built when the class is initialised, so AppSystem must already hold a context by then.
	 */
	private static AdvertisiterDBOperator instance = new AdvertisiterDBOperator();

	private Context mContext;

	private AdvertisiterDBOperator() {
		this.mContext = AppSystem.getInstance().getContext();
	}

	public static AdvertisiterDBOperator getInstance() {

		return instance;
	}

	public List<NewlyContactsDto> getAdvertisiters(String userId,
			int page) {
		// Stays null if the query throws, so a null return can mean the query failed, not only
		// that nothing was found.
		List<NewlyContactsDto> list = null;
		try {
			list = NewlyContactsHelper.getInstance(mContext).queryAdviewsList(
					userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	public List<ChatMsgEntity> getChatMsgs(String userId) {
		return null;

	}

	public List<ChatMsgEntity> getAdviewsChatMsg(String userId,
			String otherSideUserId, Date createDate, int pageSize) {
		List<ChatMsgEntity> list = null;
		try {
			list = ContactDetailHelper.getInstance(mContext)
					.queryAdviewsChatMsg(userId, otherSideUserId, createDate,
							pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * No exception handling here: the three writes run in order, and a failure in a later one
	 * leaves the earlier rows stored.
	 */
	public void insertAdvertMessage(AdvertiseMessageDto message) {
		NewlyContactsHelper.getInstance(mContext).insert(
				advertiseToNewly(message));
		NewlyContactsHelper.getInstance(mContext).insertAdviewsList(message);
		ContactDetailHelper.getInstance(mContext).insertAdviewsChatMsg(message);

	}

	public void updateAdviewsListStatus(NewlyContactsDto dto) {
		NewlyContactsHelper.getInstance(mContext).updateAdviewsList(dto);
	}

	public void updateAdvertMessageProgress(String userId, String msgId,
			String progress) {
	}

	public void updateChatMsgItemStatus(ChatMsgEntity chatMsgEntity) {

		try {
			ContactDetailHelper.getInstance(mContext).updateChatMsgItemStatus(
					chatMsgEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateFailed(String userId) {
	}

	public void updateSuccess(String userId, String msgId) {
	}

	public void updateFailed(String userId, String msgId) {
	}

	/**
	 * If the first delete throws, the second is skipped and the error is only printed.
	 */
	public void deleteAllAdviewsContent(String currentUserId) {
		try {
			NewlyContactsHelper.getInstance(mContext).delete(currentUserId);
			ContactDetailHelper.getInstance(mContext).delete(currentUserId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAdviewsListItemContent(String currentUserId,
			String othersideuserid) {
		try {
			NewlyContactsHelper.getInstance(mContext).delete(currentUserId,
					othersideuserid);
			ContactDetailHelper.getInstance(mContext).deleteother(
					currentUserId, othersideuserid);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one summary row in a list. Only the login user id comes from the message; the
	 * other-side id, display name, avatar text and type 0 are fixed. The row starts unread, and
	 * its date is the current time, not the message date.
	 */
	private List<NewlyContactsDto> advertiseToNewly(AdvertiseMessageDto message) {
		NewlyContactsDto dto = new NewlyContactsDto();
		dto.setLoginUserId(message.getLoginUserId());
		dto.setOthersideuserid("d7b256b1-9376-4b1b-110f-71b22b338bb9");
		dto.setRead(false);
		dto.setName("广告消息");
		dto.setHeadsculpture("广告消息头像");
		dto.setType(0);
		dto.setDate(new Date());
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		list.add(dto);
		return list;
	}

}
