/*
 * Builds a vertical share panel in code: a text view, a grid of receiving apps, then a cancel
 * button. setShareContentMap fills it. It stores the title, shows the SEND text and lists every
 * activity the PackageManager reports for an ACTION_SEND text/plain intent. Tapping an app sends
 * the shown text and title straight to that activity, then calls the cancleButton callback. Cancel
 * calls the same callback, so setCancleButton must be called before either click.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.share.Control.ShareAppContentController;
import com.jh.news.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享面板：分享的文字和链接，本机能接收分享文字（ACTION_SEND text/plain）的应用，取消按钮；
 * 点击应用即发给它
 */
public class ShareView extends LinearLayout {
	private TextView content;
	private GridView grid;
	private cancleButton cancle;
	private String title;
	/**
	 * Grid position i is apps.get(i), because the adapter's labels are built from this same list
	 * in order; the list stays empty until setShareContentMap runs.
	 */
	private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		content = new TextView(context);
		grid = new GridView(context);
		Button cancel = new Button(context);
		cancel.setText(R.string.share_cancle);
		addView(content);
		addView(grid);
		addView(cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancle.click();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo app = apps.get(position);
				// setClassName makes the intent explicit, so it goes to the tapped activity
				// without a chooser; the text is read back from the content view, so what is sent
				// is exactly what is shown.
				getContext().startActivity(sendIntent().putExtra(Intent.EXTRA_SUBJECT, title)
						.putExtra(Intent.EXTRA_TEXT, content.getText().toString())
						.setClassName(app.activityInfo.packageName, app.activityInfo.name));
				// Closes the panel through the same callback the cancel button uses, once the send
				// has been started.
				cancle.click();
			}
		});
	}

	/**
	 * The same template serves checkSupportShare and setShareContentMap, so the support check and
	 * the listed apps query the same intent.
	 */
	private static Intent sendIntent() {
		return new Intent(Intent.ACTION_SEND).setType("text/plain");
	}

	/** 本机是否有能接收分享文字的应用 */
	public boolean checkSupportShare() {
		return !getContext().getPackageManager().queryIntentActivities(sendIntent(), 0).isEmpty();
	}

	public void setGridView(int numColumns, int spacing) {
		grid.setNumColumns(numColumns);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
	}

	public void setCancleButton(cancleButton cancle) {
		this.cancle = cancle;
	}

	public void setShareContentMap(String shortUrl, String title, HashMap<Integer, String> map, String imagePath, String text, String actionName) {
		this.title = title;
		content.setText(map.get(ShareAppContentController.SEND));
		// Queried again on each call, replacing the previous list, so grid positions always match
		// the newest query.
		apps = getContext().getPackageManager().queryIntentActivities(sendIntent(), 0);
		List<CharSequence> names = new ArrayList<CharSequence>();
		for (ResolveInfo app : apps) {
			names.add(app.loadLabel(getContext().getPackageManager()));
		}
		grid.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, names));
	}

	public interface cancleButton {
		void click();
	}
}
