package com.jh.news.news.model;

import java.io.Serializable;

/**
 * 新闻（服务端字段名）
 */
public class ReturnNewsDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String NewsId;
	private String Title;
	private String Content;
	private String NewsPhotoURL;

	public String getNewsId() {
		return NewsId;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getNewsPhotoURL() {
		return NewsPhotoURL;
	}
}
