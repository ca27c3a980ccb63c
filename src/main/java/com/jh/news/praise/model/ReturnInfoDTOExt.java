/*
 * Parsed from server JSON; callers check isIsSuccess and use Message as the error text when it is
 * false.
 */
package com.jh.news.praise.model;

/**
 * 服务端回答的公共部分：是否成功和说明
 */
public class ReturnInfoDTOExt {
	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}
}
