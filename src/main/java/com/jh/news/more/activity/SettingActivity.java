/*
 * Lists the string-array entries and, on a tap, starts the activity at the same index of TARGETS.
 */
package com.jh.news.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity;
import com.jh.news.news.activity.MyCommentNewActivity1;

/**
 * 更多：进入应用的其它页面
 */
public class SettingActivity extends Activity {
	/**
	 * The order must match R.array.setting_items, because position n opens TARGETS[n]. A row
	 * beyond the third would index past the array and throw.
	 */
	private static final Class<?>[] TARGETS = { MarketMainActivity.class, MyCommentNewActivity1.class,
			MyCommentAndFavouriteActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		ListView list = (ListView) findViewById(R.id.setting_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.setting_items)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used as-is because the plain list has no header rows.
				startActivity(new Intent(SettingActivity.this, TARGETS[position]));
			}
		});
	}
}
