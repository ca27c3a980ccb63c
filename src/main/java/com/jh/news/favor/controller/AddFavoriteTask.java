/*
 * Adds a news item to the current user's favourites on the server through the request flow of
 * NewsResultTask. The news id and user id pair is written to the local table only when the server
 * answers with Result true.
 */
package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.common.bean.ContextDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 收藏新闻，成功后记入本地收藏
 */
public class AddFavoriteTask extends NewsResultTask {

	public AddFavoriteTask(Context context, ReturnNewsDTO newsDTO, IAddResult result) {
		super(HttpUtil.URL_MANAGE_ADD_TO_FAVOURITE, newsDTO, result);
	}

	@Override
	protected void saved() {
		NewsFavouriteDBHelper.getInstance().insert(newsDTO.getNewsId(), ContextDTO.getUserId());
	}
}
