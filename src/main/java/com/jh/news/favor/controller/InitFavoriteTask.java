package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 本地收藏记录：当前用户已收藏则success，否则fail
 */
public class InitFavoriteTask extends BaseTask {
	private ReturnNewsDTO newsDTO;
	private IAddResult result;

	public InitFavoriteTask(Context context, ReturnNewsDTO newsDTO, IAddResult result) {
		this.newsDTO = newsDTO;
		this.result = result;
	}

	/** The local record is read at once, on the UI thread, so the server's answer comes after it. */
	@Override
	public void prepareTask(Void... params) {
		if (NewsFavouriteDBHelper.getInstance().isFavourite(newsDTO.getNewsId(), ContextDTO.getUserId())) {
			result.success(newsDTO);
		} else {
			result.fail(newsDTO);
		}
	}

	@Override
	public void doTask() throws JHException {
	}
}
