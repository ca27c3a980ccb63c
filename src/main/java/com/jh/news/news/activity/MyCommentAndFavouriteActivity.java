/*
 * Hosts both fragments in one container and switches between them by showing one and hiding the
 * other, so each keeps its loaded list. Counts reported by the fragments are kept here and written
 * into every header handed out by getHead.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论与收藏：两页（CommentNewFragment、FavouriteFragment），各自列表的页头显示评论数和收藏数，
 * 点击它们切换页面。回复评论（请求码2）的结果交给评论页
 */
public class MyCommentAndFavouriteActivity extends FragmentActivity implements View.OnClickListener {
	private CommentNewFragment commentFragment;
	private FavouriteFragment favouriteFragment;
	private List<View> heads = new ArrayList<View>();
	private int commentCount, favouriteCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_fragments);
		((TextView) findViewById(R.id.include_nav_usercenter_title)).setText(R.string.comment_and_favourite);
		findViewById(R.id.include_nav_usercenter_return).setOnClickListener(this);
		commentFragment = new CommentNewFragment(this);
		favouriteFragment = new FavouriteFragment();
		// Both fragments are added in one transaction with the favourites hidden, so the comment
		// page shows first.
		getSupportFragmentManager().beginTransaction().add(R.id.usercenter_content, commentFragment)
				.add(R.id.usercenter_content, favouriteFragment).hide(favouriteFragment).commit();
	}

	@Override
	protected void onStart() {
		// commentFragment's view must exist by this point. This hides that page's own top area
		// inside the combined screen.
		super.onStart();
		// 标题栏和资料只属于我的评论页
		commentFragment.getView().findViewById(R.id.usercenter_top).setVisibility(View.GONE);
	}

	/** 一个新的页头：评论数、收藏数（切换页面）和编辑资料 */
	public View getHead() {
		// Each call makes a separate header, and keeping it in heads lets later count changes
		// reach it.
		View head = getLayoutInflater().inflate(R.layout.my_comment_list, null);
		head.findViewById(R.id.my_comment_btn).setOnClickListener(this);
		head.findViewById(R.id.my_collect_btn).setOnClickListener(this);
		head.findViewById(R.id.my_comment_edit_btn).setOnClickListener(this);
		heads.add(head);
		// The header is filled at once with the counts known so far, so a header created after a
		// load is not blank.
		showCounts();
		return head;
	}

	public void setCommentCount(int count) {
		commentCount = count;
		showCounts();
	}

	public void setFavouriteCount(int count) {
		favouriteCount = count;
		showCounts();
	}

	private void showCounts() {
		// Every header gets both counts, whichever count changed.
		for (View head : heads) {
			((TextView) head.findViewById(R.id.my_comment_btn)).setText(getString(R.string.comment_count, commentCount));
			((TextView) head.findViewById(R.id.my_collect_btn)).setText(getString(R.string.favourite_count, favouriteCount));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.include_nav_usercenter_return) {
			finish();
		} else if (v.getId() == R.id.my_comment_btn) {
			getSupportFragmentManager().beginTransaction().show(commentFragment).hide(favouriteFragment).commit();
		} else if (v.getId() == R.id.my_collect_btn) {
			getSupportFragmentManager().beginTransaction().show(favouriteFragment).hide(commentFragment).commit();
		} else {
			startActivity(new Intent(this, PersonalInfomationActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2, the code NewsCommentActivity uses, is passed to the comment page.
		if (requestCode == 2) {
			commentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
