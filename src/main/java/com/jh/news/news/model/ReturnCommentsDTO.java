/*
 * Server reply holding a page of comments and the total count. The static query posts the news id,
 * page index and the fixed page size, then parses the JSON answer into this type.
 */
package com.jh.news.news.model;

import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一页评论和评论总数；我的评论还带所回复的评论（ParentCommentDTOs）和Result
 */
public class ReturnCommentsDTO {
	/**
	 * Fixed page length sent as pageSize with every query; callers cannot change it.
	 */
	private static final int PAGE_SIZE = 20;
	private int CommentCount;
	private List<ReturnCommentDTO> NewsInfoDTOs;
	private List<ReturnCommentDTO> ParentCommentDTOs;
	private boolean Result;

	public int getCommentCount() {
		return CommentCount;
	}

	public List<ReturnCommentDTO> getNewsInfoDTOs() {
		return NewsInfoDTOs;
	}

	public List<ReturnCommentDTO> getParentCommentDTOs() {
		return ParentCommentDTOs;
	}

	public boolean isResult() {
		return Result;
	}

	/** 新闻的第page页评论（从1起，新的在前） */
	public static ReturnCommentsDTO query(String newsId, int page) throws JHException {
		// Holds mixed strings and ints, hence Object values; the map goes out as JSON through
		// HttpRequestUtil.post.
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("newsId", newsId);
		req.put("pageIndex", page);
		req.put("pageSize", PAGE_SIZE);
		// Transport failures reach the caller as JHException from post.
		return GsonUtil.parseMessage(HttpRequestUtil.post(HttpUtil.URL_QUERY_NEWS_COMMENTS_NEW, req), ReturnCommentsDTO.class);
	}
}
