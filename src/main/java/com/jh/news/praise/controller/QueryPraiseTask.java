/*
 * Answers whether the current user praised a news item purely from local SharedPreferences, under
 * a key made of user id and news id. The static save writes that same key. The index passed in is
 * handed back untouched, so the caller can match the answer to a list position.
 */
package com.jh.news.praise.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;

/**
 * 当前用户是否赞过这条新闻：赞和取消赞成功时记在本地
 */
public class QueryPraiseTask extends BaseTask {
	private int index;
	private IQueryCallback callback;
	private String newsId;
	private boolean praised;

	public QueryPraiseTask(int index, IQueryCallback callback, String newsId) {
		this.index = index;
		this.callback = callback;
		this.newsId = newsId;
	}

	private static SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences("news_praise", Context.MODE_PRIVATE);
	}

	static void save(String newsId, boolean praised) {
		// A user u1 and news n9 give the key u1/n9; commit writes synchronously.
		prefs().edit().putBoolean(ContextDTO.getUserId() + "/" + newsId, praised).commit();
	}

	@Override
	public void doTask() throws JHException {
		// A news item with no stored entry counts as not praised.
		praised = prefs().getBoolean(ContextDTO.getUserId() + "/" + newsId, false);
	}

	@Override
	public void success() {
		callback.success(index, praised);
	}
}
