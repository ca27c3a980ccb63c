/*
 * A news item as the server sends it, also used to hold the results of follow-up requests. Both
 * query methods queue their work on one executor shared by every instance. Each writes the answer
 * back into this object, ShortUrl and Result or CommentCount, then runs the caller's runnable,
 * which should read the updated fields from this same object. The loaded atlas is cached in a
 * transient field, so Java serialization drops it.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.v4.AtlasContentDto;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 新闻（服务端字段名）；Status为2是图集。Result、Error是收藏等请求的结果
 */
public class ReturnNewsDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so requests from all news objects wait in the same queue.
	 */
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
	private String NewsId;
	private String Title;
	private String Content;
	private String NewsPhotoURL;
	private int Status;
	private int CommentCount;
	private boolean Result;
	private String Error;
	private String ShortUrl;
	private Date FavoriteDate;
	/** 已加载的图集，只在本机 */
	private transient AtlasContentDto contentDto;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getNewsPhotoURL() {
		return NewsPhotoURL;
	}

	public int getStatus() {
		return Status;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public String getShortUrl() {
		return ShortUrl;
	}

	public Date getFavoriteDate() {
		return FavoriteDate;
	}

	/**
	 * The news id is appended straight onto the base browser URL, with no separator added here.
	 */
	public String getNewsUrlWithAdd() {
		return HttpUtil.URL_NEWS_BROWSER + NewsId;
	}

	public AtlasContentDto getContentDto() {
		return contentDto;
	}

	public void setContentDto(AtlasContentDto contentDto) {
		this.contentDto = contentDto;
	}

	/** 查询longUrl的短链接（ShortUrl、Result），之后在UI线程执行runnable */
	public void queryShareURL(Activity activity, final Runnable runnable, final String longUrl) {
		excutor.addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				Map<String, String> req = new HashMap<String, String>();
				req.put("longUrl", longUrl);
				// The reply is parsed as another ReturnNewsDTO, and only its ShortUrl and Result
				// are copied onto this object; every other field keeps its value.
				ReturnNewsDTO answer = GsonUtil.parseMessage(HttpRequestUtil.post(HttpUtil.URL_NEWS_SHARE, req), ReturnNewsDTO.class);
				ShortUrl = answer.ShortUrl;
				Result = answer.Result;
			}

			@Override
			public void success() {
				runnable.run();
			}

			@Override
			public void fail(JHException e) {
				// On failure Result is forced to false so the runnable can tell there is no usable
				// short link; ShortUrl keeps whatever it held before.
				Result = false;
				runnable.run();
			}
		});
	}

	/** 查询第page页评论，更新评论数，之后在UI线程执行runnable */
	public void queryRefreshNewsCommentList(Activity activity, final int page, final Runnable runnable) {
		excutor.addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// Only the total count is kept; the page of comments itself is thrown away.
				CommentCount = ReturnCommentsDTO.query(NewsId, page).getCommentCount();
			}

			@Override
			public void success() {
				runnable.run();
			}
		});
	}
}
