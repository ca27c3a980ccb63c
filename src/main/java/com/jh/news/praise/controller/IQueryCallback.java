/*
 * Receives the praise flag together with the index the query was created with.
 */
package com.jh.news.praise.controller;

/**
 * 赞状态的查询结果
 */
public interface IQueryCallback {
	void success(int currentIndex, boolean isPraised);
}
