/*
 * When built by User.getRetrunFavoritesDTO only the total count is set, and Data stays null.
 */
package com.jh.news.usercenter.model;

import com.jh.news.news.model.ReturnNewsDTO;

import java.util.List;

/**
 * 用户的收藏（服务端字段名）：总数和收藏的新闻（带FavoriteDate，新的在前）
 */
public class ReturnFavoritesDTO {
	private int TotalCount;
	private List<ReturnNewsDTO> Data;

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public List<ReturnNewsDTO> getData() {
		return Data;
	}
}
