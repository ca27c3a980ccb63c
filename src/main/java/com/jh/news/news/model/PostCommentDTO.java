/*
 * Request for posting a comment or a reply; callers fill it through the setters, and it has no
 * getters or logic of its own.
 */
package com.jh.news.news.model;

import java.io.Serializable;

/**
 * 发表评论的请求；parentId为全0时是新闻的评论，否则是回复
 */
public class PostCommentDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newId;
	private String parentId;
	private String commentId;
	/**
	 * The user being replied to, set alongside commentId, the comment being answered.
	 */
	private String toUserId;
	private String userId;
	private String userName;
	private String content;

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/** 所回复的评论 */
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
