/*
 * Same request as AddPraiseTask but with isPraise false; its saved hook stores false, so later
 * local lookups treat the item as not praised.
 */
package com.jh.news.praise.controller;

import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.NewsResultTask;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 取消赞
 */
public class RemovePraiseTask extends NewsResultTask {

	public RemovePraiseTask(ReturnNewsDTO newsDTO, IAddResult result) {
		super(HttpUtil.URL_MANAGE_PRAISE, newsDTO, result);
		req.put("isPraise", false);
	}

	@Override
	protected void saved() {
		QueryPraiseTask.save(newsDTO.getNewsId(), false);
	}
}
