/*
 * Stands in for TouchGallery's UrlPagerAdapter (ru.truba.touchgallery): a page for each item of
 * the list it is given, read at each call: a View as it is, an AtlasContentImageDto as its photo
 * loaded with ImageLoader. No zoom.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.v4.AtlasContentImageDto;

import java.util.ArrayList;

public class UrlPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Object> items;

	public UrlPagerAdapter(Context context, ArrayList<Object> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = items.get(position);
		View page;
		if (item instanceof View) {
			page = (View) item;
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
		} else {
			ImageView image = new ImageView(context);
			ImageLoader.load(context, image, ((AtlasContentImageDto) item).getPhotoAdress(), R.drawable.default_news_photo);
			page = image;
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
