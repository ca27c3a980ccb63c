/*
 * Shows only the favourites list in the shared user-centre layout. This host is not the combined
 * activity, so the fragment writes its count into the title once the load finishes, replacing the
 * text set here.
 */
package com.jh.news.news.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 我的收藏：只有收藏列表（FavouriteFragment），收藏数在标题
 */
public class MyFavouriteActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_fragments);
		((TextView) findViewById(R.id.include_nav_usercenter_title)).setText(R.string.my_favourite);
		findViewById(R.id.include_nav_usercenter_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction().add(R.id.usercenter_content, new FavouriteFragment()).commit();
	}
}
