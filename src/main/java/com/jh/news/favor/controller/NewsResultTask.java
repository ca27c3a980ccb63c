/*
 * Base class for the per-news requests. doTask posts the id pair, copies the server's verdict into
 * the caller's DTO and lets a subclass persist it. Then success or fail hands that same DTO to the
 * callback.
 */
package com.jh.news.favor.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻的收藏、赞请求：发送新闻id和当前用户，服务端的Result、Error写回同一个ReturnNewsDTO；
 * Result为真时先saved()记到本地，再回调success，否则（含请求失败）回调fail
 */
public class NewsResultTask extends BaseTask {
	protected ReturnNewsDTO newsDTO;
	protected Map<String, Object> req = new HashMap<String, Object>();
	private String url;
	protected IAddResult result;

	public NewsResultTask(String url, ReturnNewsDTO newsDTO, IAddResult result) {
		this.url = url;
		this.newsDTO = newsDTO;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		req.put("newsId", newsDTO.getNewsId());
		req.put("userId", ContextDTO.getUserId());
		ReturnNewsDTO answer = GsonUtil.parseMessage(HttpRequestUtil.post(url, req), ReturnNewsDTO.class);
		newsDTO.setResult(answer.isResult());
		newsDTO.setError(answer.getError());
		// saved() runs here, before success(), so the local record is already in place when the
		// caller is told. With Result false, nothing is written.
		if (answer.isResult()) {
			saved();
		}
	}

	/** 成功后记到本地（工作线程） */
	protected void saved() {
	}

	@Override
	public void success() {
		if (newsDTO.isResult()) {
			result.success(newsDTO);
		} else {
			result.fail(newsDTO);
		}
	}

	@Override
	public void fail(JHException e) {
		// A thrown request error is folded into the DTO as Result false with the exception
		// message, so callers read one shape for every outcome.
		newsDTO.setResult(false);
		newsDTO.setError(e.getMessage());
		result.fail(newsDTO);
	}
}
