package com.jh.news.favor.controller;

import com.jh.common.bean.ContextDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 取消收藏，成功（Result为真）后从本地收藏删除
 */
public class RemoveFavoriteTask extends NewsResultTask {

	public RemoveFavoriteTask(ReturnNewsDTO newsDTO, IAddResult result) {
		super(HttpUtil.URL_MANAGE_REMOVE_FAVOURITE, newsDTO, result);
	}

	@Override
	protected void saved() {
		NewsFavouriteDBHelper.getInstance().delete(newsDTO.getNewsId(), ContextDTO.getUserId(), null);
	}
}
