/*
 * Server answer to the news type check, read by the column list's click handler.
 */
package com.jh.news.imageandtest.bean;

/**
 * 新闻类型查询结果：Message为2是图集，其它为文章
 */
public class JudgeAtlas {
	private boolean IsSuccess;
	private int Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public int getMessage() {
		return Message;
	}
}
