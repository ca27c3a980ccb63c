/*
 * Loads the first page of a news item's comments in a task and shows each comment as a plain
 * two-line text row.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻的评论（第一页，新的在前）
 */
public class NewsCommentListActivity extends BaseActivity {

	public static void startActivityWithName(Activity activity, ReturnNewsDTO news) {
		Intent intent = new Intent(activity, NewsCommentListActivity.class);
		intent.putExtra("news", news);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment_list);
		final ReturnNewsDTO news = (ReturnNewsDTO) getIntent().getSerializableExtra("news");
		final ListView list = (ListView) findViewById(R.id.comment_list);
		excuteTask(new BaseTask() {
			private ReturnCommentsDTO comments;

			@Override
			public void doTask() throws JHException {
				// Only page 1 is requested; there is no paging beyond it here.
				comments = ReturnCommentsDTO.query(news.getNewsId(), 1);
			}

			@Override
			public void success() {
				List<String> rows = new ArrayList<String>();
				// One formatter is built per load and reused for every row.
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				for (ReturnCommentDTO comment : comments.getNewsInfoDTOs()) {
					// A null user name shows the anonymous label instead.
					String name = comment.getUserName() == null ? getString(R.string.comment_anonymous) : comment.getUserName();
					// Row layout: the name, two spaces, the time as month-day hour:minute, a line
					// break, then the comment text.
					rows.add(name + "  " + format.format(comment.getCommentTime()) + "\n" + comment.getContent());
				}
				// With zero comments, the list shows the placeholder view instead of staying
				// blank.
				list.setEmptyView(findViewById(R.id.comment_list_empty));
				list.setAdapter(new ArrayAdapter<String>(NewsCommentListActivity.this, android.R.layout.simple_list_item_1, rows));
			}
		});
	}
}
