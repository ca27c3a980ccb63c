/*
 * Opens a single news item and shows its title and body text.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;

/**
 * 文章页面：标题和正文
 */
public class NewsContentActivity extends BaseActivity {

	public static void startNewsContentActivity(Activity activity, ArrayList<ReturnNewsDTO> news,
			int position, String partId, String partName, int requestCode) {
		Intent intent = new Intent(activity, NewsContentActivity.class);
		// Only the item at position goes into the intent; for example, position 0 of a one-item
		// list sends that item.
		intent.putExtra("news", news.get(position));
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		// The item is read back under the same "news" key that the starter uses.
		ReturnNewsDTO news = (ReturnNewsDTO) getIntent().getSerializableExtra("news");
		((TextView) findViewById(R.id.news_content_title)).setText(news.getTitle());
		((TextView) findViewById(R.id.news_content_text)).setText(news.getContent());
	}
}
