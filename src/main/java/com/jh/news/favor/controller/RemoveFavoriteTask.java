/*
 * Removes a favourite on the server and, when Result is true, deletes the local row for this news
 * item and user.
 */
package com.jh.news.favor.controller;

import com.jh.common.bean.ContextDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 取消收藏，成功（Result为真）后从本地收藏删除。服务端回答了就回调success（Result、Error是结果，
 * 如新闻已不存在），请求失败才回调fail
 */
public class RemoveFavoriteTask extends NewsResultTask {

	public RemoveFavoriteTask(ReturnNewsDTO newsDTO, IAddResult result) {
		super(HttpUtil.URL_MANAGE_REMOVE_FAVOURITE, newsDTO, result);
	}

	@Override
	protected void saved() {
		NewsFavouriteDBHelper.getInstance().delete(newsDTO.getNewsId(), ContextDTO.getUserId(), null);
	}

	/**
	 * This replaces the base class's branch on Result, so callers must check newsDTO.isResult()
	 * themselves.
	 */
	@Override
	public void success() {
		result.success(newsDTO);
	}
}
