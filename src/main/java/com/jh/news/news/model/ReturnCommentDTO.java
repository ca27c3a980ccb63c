package com.jh.news.news.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条评论（服务端字段名）
 */
public class ReturnCommentDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String UserName;
	private String Content;
	private Date CommentTime;

	public String getUserName() {
		return UserName;
	}

	public String getContent() {
		return Content;
	}

	public Date getCommentTime() {
		return CommentTime;
	}
}
