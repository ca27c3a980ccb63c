/*
 * The message center's receipt handler: the callback through which SocketApi hands
 * the server's receipts for sent chat messages to the chat screen.
 */
package com.jh.common.messagecenter.protocal;

public class ContactReqHandler {

	public interface ContactReqCallBack {
		/**
		 * Called on the main thread with the server's receipt for the message msgId.
		 */
		void Call(Boolean success, String msgId);
	}
}
