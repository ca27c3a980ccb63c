/*
 * Describes one row of the recent-sessions list: who the other side is, its name and head picture,
 * the session type, and a summary of the last message (content, type, image, sound, link, date,
 * msgId). Because equality and hashCode use only othersideuserid, List.remove in ContactActivity
 * finds and replaces an older row for the same person. loginUserId plays no part in equality, so
 * rows of two login users with the same other side also count as equal.
 */
package com.jh.contact.domain;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the recent-sessions list. Two sessions are equal when they are with the same other
 * side (othersideuserid).
 */
public class NewlyContactsDto implements Serializable {

	/**
	 * Fixed so serialized rows stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String loginUserId;// 用户ID(主人)
	private String othersideuserid;// 对方ID
	/**
	 * For the advertisement session, ContactActivity overwrites this from AdvertiseSetting after
	 * loading.
	 */
	private boolean isRead;
	private String name;
	private String headsculpture;// 对方头像
	private int type;// 0点对点，1是群聊，2是广告
	private Date date;
	private String msgId;
	private String img;
	private String url;// 广告链接
	private String sound;
	private String msgContent;
	private int msgType;// 1是文字2是语音3是图片
	/**
	 * transient, so it is not serialized; after deserialization it is null and has to be rebuilt.
	 */
	private transient SpannableString spannableString;

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof NewlyContactsDto)) return false;
		String other = ((NewlyContactsDto) o).othersideuserid;
		// Null-safe: two rows whose othersideuserid are both null are equal.
		return othersideuserid == null ? other == null : othersideuserid.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0.
		return othersideuserid == null ? 0 : othersideuserid.hashCode();
	}
}
