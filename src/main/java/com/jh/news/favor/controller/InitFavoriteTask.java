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
	private boolean favourite;

	public InitFavoriteTask(Context context, ReturnNewsDTO newsDTO, IAddResult result) {
		this.newsDTO = newsDTO;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		favourite = NewsFavouriteDBHelper.getInstance().isFavourite(newsDTO.getNewsId(), ContextDTO.getUserId());
	}

	@Override
	public void success() {
		if (favourite) {
			result.success(newsDTO);
		} else {
			result.fail(newsDTO);
		}
	}
}
