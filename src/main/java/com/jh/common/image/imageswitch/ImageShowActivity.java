/*
 * The framework's full-screen image viewer: pages through "paths" (local
 * files or URLs, shown with ImageLoader), starting at "image".
 */
package com.jh.common.image.imageswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the list of image paths; the image for each page loads through
 * ImageLoader when the pager creates that page.
 */
public class ImageShowActivity extends Activity {
	private ArrayList<String> paths;

	public static void startViewPic(Context context, List<String> paths, int index) {
		Intent intent = new Intent(context, ImageShowActivity.class);
		// Copied into an ArrayList because the extra requires one; the start image is passed by
		// value, not by index.
		intent.putStringArrayListExtra("paths", new ArrayList<String>(paths));
		// index must lie within paths, or get throws before the viewer opens.
		intent.putExtra("image", paths.get(index));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		paths = getIntent().getStringArrayListExtra("paths");
		// When opened with only an "image" extra, the viewer shows that one image; with neither
		// extra it has no pages.
		if (paths == null) {
			paths = new ArrayList<String>();
			if (getIntent().getStringExtra("image") != null) {
				paths.add(getIntent().getStringExtra("image"));
			}
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageShowActivity.this);
				ImageLoader.load(ImageShowActivity.this, imageView, paths.get(position), 0);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key is the ImageView itself, the object that instantiateItem returns.
				return view == object;
			}
		});
		// The start page is found by the image's value: with duplicate paths the first match wins,
		// and a missing image gives -1, which is clamped to page 0.
		pager.setCurrentItem(Math.max(0, paths.indexOf(getIntent().getStringExtra("image"))));
		setContentView(pager);
	}
}
