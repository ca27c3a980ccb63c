/*
 * A comment as the server returns it, with capitalised field names; its replies nest as more
 * records of the same type. Most fields are read-only, and only ParentId, UserId, UserName and
 * UserPhoto have setters.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 一条评论（服务端字段名）。ParentId是所回复的评论，GrandpaId为全0时没有更上一层；
 * ReplyComments是对它的回复
 */
public class ReturnCommentDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CommentId;
	private String NewsId;
	private String ParentId;
	private String GrandpaId;
	private String UserId;
	private String UserName;
	private String UserPhoto;
	private String Content;
	/**
	 * MyCommentAdapterNew blanks the time label when this is null, but
	 * NewsMyCommentsDBHelper.saveComments needs it set.
	 */
	private Date CommentTime;
	/**
	 * May be null; MyCommentAdapterNew checks for that before parsing the replies.
	 */
	private List<ReturnCommentDTO> ReplyComments;

	public String getCommentId() {
		return CommentId;
	}

	public String getNewsId() {
		return NewsId;
	}

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String parentId) {
		ParentId = parentId;
	}

	public String getGrandpaId() {
		return GrandpaId;
	}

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

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getContent() {
		return Content;
	}

	public Date getCommentTime() {
		return CommentTime;
	}

	public List<ReturnCommentDTO> getReplyComments() {
		return ReplyComments;
	}
}
