/*
 * Profile record that User stores as JSON under each user id and PersonalInfomationActivity edits.
 * Photo has no setter, so an edit keeps the photo value that was loaded.
 */
package com.jh.news.usercenter.model;

/**
 * 用户资料（服务端字段名）；Sex为"1"是女，"0"是男
 */
public class ReturnUserDTO {
	private String UserId;
	private String UserName;
	private String Photo;
	private String Sex;
	private String Personalized;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getPersonalized() {
		return Personalized;
	}

	public void setPersonalized(String personalized) {
		Personalized = personalized;
	}
}
