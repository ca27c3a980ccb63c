/*
 * Fetches the favourites on a shared single-slot executor each time the view is created, refills
 * favourites in place and stores the server's total. showCount routes the count to the host. In
 * the combined activity it goes to that activity's headers; otherwise it goes to the host's title
 * view.
 */
package com.jh.news.news.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.adapter.MyFavouriteAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.ReturnFavoritesDTO;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的收藏：GetAppFavorites给出当前用户的收藏（新的在前），按收藏日期分组列出。
 * 收藏数显示在评论与收藏页的页头（列表也带着它），在我的收藏页则显示在标题
 */
public class FavouriteFragment extends Fragment {
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
	private List<ReturnNewsDTO> favourites = new ArrayList<ReturnNewsDTO>();
	private MyFavouriteAdapter adapter;
	private int totalCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the list is returned as the fragment's root view.
		ListView list = (ListView) inflater.inflate(R.layout.my_favourite, null);
		// The header is added before setAdapter, and only in the combined activity, which supplies
		// it.
		if (getActivity() instanceof MyCommentAndFavouriteActivity) {
			list.addHeaderView(((MyCommentAndFavouriteActivity) getActivity()).getHead());
		}
		adapter = new MyFavouriteAdapter(this, favourites);
		list.setAdapter(adapter);
		excutor.addTask(new BaseTask() {
			private ReturnFavoritesDTO favoritesDTO;

			@Override
			public void doTask() throws JHException {
				favoritesDTO = GsonUtil.parseMessage(HttpRequestUtil.post(HttpUtil.URL_QUERY_MY_FAVOURITES,
						Collections.singletonMap("userId", ContextDTO.getUserId())), ReturnFavoritesDTO.class);
			}

			@Override
			public void success() {
				// Cleared and refilled, which keeps the same list object that was handed to the
				// adapter.
				favourites.clear();
				favourites.addAll(favoritesDTO.getData());
				adapter.notifyDataSetChanged();
				totalCount = favoritesDTO.getTotalCount();
				showCount();
			}
		});
		return list;
	}

	/** 删除了一条收藏：收藏数减一 */
	public void setNumberSubtract() {
		// Adjusts the server total locally without refetching; for example, 8 becomes 7.
		totalCount--;
		showCount();
	}

	private void showCount() {
		// With no activity attached, nothing is updated.
		if (getActivity() instanceof MyCommentAndFavouriteActivity) {
			((MyCommentAndFavouriteActivity) getActivity()).setFavouriteCount(totalCount);
		} else if (getActivity() != null) {
			((TextView) getActivity().findViewById(R.id.include_nav_usercenter_title)).setText(getString(R.string.my_favourite_count, totalCount));
		}
	}
}
