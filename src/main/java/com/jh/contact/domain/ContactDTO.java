/*
 * Serializable record for one contact: id, display name, icon URL, latest message id and two
 * flags. Accessor names differ from field names: getUserid reads userId, getName reads userName
 * and getUrl reads userIconPath, and these accessors are what the adapters call.
 */
package com.jh.contact.domain;

import java.io.Serializable;

public class ContactDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;//用户id
	private String userName;//用户名
	private String userIconPath;//用户图标URL
	private String msgId;//最新消息的id
	private boolean isNormal;//是否正常对聊
	private boolean isTalked;//true:表示和用户聊过天；false:表示没有和用户聊过天
	
	public ContactDTO(){}
	
	/**
	 * Leaves msgId null and both flags false.
	 */
	public ContactDTO(String userid, String name, String url){
		super();
		this.userId = userid;
		this.userName = name;
		this.userIconPath = url;
	}
	
	public String getUserid() {
		return userId;
	}
	public void setUserid(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return userName;
	}
	public void setName(String userName) {
		this.userName = userName;
	}
	public String getUrl() {
		return userIconPath;
	}
	public void setUrl(String userIconPath) {
		this.userIconPath = userIconPath;
	}

	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public boolean isTalked() {
		return isTalked;
	}

	public void setTalked(boolean isTalked) {
		this.isTalked = isTalked;
	}

	@Override
	public String toString() {
		// Leaves out msgId and isTalked.
		return "ContactDTO [isNormal=" + isNormal + ", userId=" + userId + ", userName=" + userName + ", userIconPath=" + userIconPath + "]";
	}

}
