/*
 * Opens the link of the menu item passed in the "custom" intent extra in a full-screen WebView
 * built in code.
 */
package com.jh.news.v4.table;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 自定义菜单项的网页
 */
public class CustomHtmlUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required: without it table is null and getUrl throws.
		CusTomTable table = (CusTomTable) getIntent().getSerializableExtra("custom");
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(table.getUrl());
	}
}
