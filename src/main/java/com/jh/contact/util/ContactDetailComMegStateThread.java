/*
 * Saves one message's send state through ContactDetailHelper.updateIsCommegState, on a thread of
 * its own once start is called. A failure is only printed, so the caller is never told whether the
 * state was saved.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;

/**
 * Saves a message's send state (iscommeg) off the UI thread.
 */
public class ContactDetailComMegStateThread extends Thread {

	private ChatMsgEntity entity;
	private Context context;

	public ContactDetailComMegStateThread(ChatMsgEntity entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			ContactDetailHelper.getInstance(context).updateIsCommegState(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
