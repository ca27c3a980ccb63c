/*
 * No-op defaults for the right-hand content fragments; onKeyUp returns false unless a subclass
 * overrides it.
 */
package com.jh.news.imageandtest.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * 报纸主页右侧内容的基类
 */
public abstract class BaseFragment extends Fragment {

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/** 离开本页面（切换栏目或退出） */
	public void fragmentExit() {
	}

	/** 栏目partId有新消息 */
	public void hasNews(String partId) {
	}
}
