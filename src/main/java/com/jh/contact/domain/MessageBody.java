/*
 * Holds the fields of one chat message as carried in transit: sender id, type, text or media,
 * voice length, sender name and icon, and message id.
 */
package com.jh.contact.domain;

/**
 * The body of a chat message on the wire (JSON through GsonUtil); date is epoch milliseconds.
 */
public class MessageBody {

	/**
	 * A long rather than a Date, so new Date(date) recovers the send time.
	 */
	private long date;
	private String fromid;
	private int soundtime;
	private String message;
	private int type;// 1文字 2语音 3图片
	private String iconPath;
	private String userName;
	private String msgId;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
