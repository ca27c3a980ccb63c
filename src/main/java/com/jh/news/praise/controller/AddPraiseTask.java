/*
 * Sends a praise request for a news item through the shared result-task base with isPraise true.
 * Its saved hook records the praise locally, so QueryPraiseTask reports it.
 */
package com.jh.news.praise.controller;

import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.NewsResultTask;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 赞新闻
 */
public class AddPraiseTask extends NewsResultTask {

	public AddPraiseTask(ReturnNewsDTO newsDTO, IAddResult result) {
		super(HttpUtil.URL_MANAGE_PRAISE, newsDTO, result);
		req.put("isPraise", true);
	}

	@Override
	protected void saved() {
		QueryPraiseTask.save(newsDTO.getNewsId(), true);
	}
}
