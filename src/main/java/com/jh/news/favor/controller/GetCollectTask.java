/*
 * Reuses the post-and-report flow of NewsResultTask for a read-only check. saved() is not
 * overridden, so a true Result reaches the callback but nothing is stored locally.
 */
package com.jh.news.favor.controller;

import android.content.Context;

import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 向服务端查询是否已收藏：是则success，否则fail；请求失败时不回调
 */
public class GetCollectTask extends NewsResultTask {

	public GetCollectTask(Context context, ReturnNewsDTO newsDTO, IAddResult result) {
		super(HttpUtil.URL_GET_COLLECT_STATE, newsDTO, result);
	}

	@Override
	public void fail(JHException e) {
	}
}
