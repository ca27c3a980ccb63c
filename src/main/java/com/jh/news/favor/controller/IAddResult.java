/*
 * Callback pair that the favourite tasks use to report back to their caller.
 */
package com.jh.news.favor.controller;

/**
 * 请求结果：obj为请求的ReturnNewsDTO，带着Result和Error
 */
public interface IAddResult {
	void success(Object obj);

	void fail(Object obj);
}
