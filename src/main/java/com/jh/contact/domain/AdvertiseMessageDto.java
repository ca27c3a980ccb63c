package com.jh.contact.domain;

import java.util.Date;
import java.util.List;

/**
 * An advertisement message as it arrives for the login user; the receiver sets loginUserId to the
 * current user before handing it on.
 */
public class AdvertiseMessageDto {

	private String msgid;
	private String loginUserId;
	private String fromid;// 发送者id
	private String userName;
	private String iconPath;
	private Date date;
	private int status;
	private boolean isRead;
	private List<MessageDetal> content;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public List<MessageDetal> getContent() {
		return content;
	}

	public void setContent(List<MessageDetal> content) {
		this.content = content;
	}

	/**
	 * One part of an ad: text, picture and link; only the first part is stored and shown.
	 */
	public static class MessageDetal {
		private String text;
		private String img;
		private String url;

		public MessageDetal() {
		}

		public MessageDetal(String text, String img, String url) {
			this.text = text;
			this.img = img;
			this.url = url;
		}

		public String getText() {
			return text;
		}

		public String getImg() {
			return img;
		}

		public String getUrl() {
			return url;
		}
	}
}
