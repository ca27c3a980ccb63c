/*
 * Shows one column's news as horizontal pages. Each time the view is created, it queues a fetch on
 * a shared two-slot executor, cuts the result into pages of PAGE_SIZE and resets the
 * ViewPagerAdapter. The adapter calls loadPart back to fill a page's view from pages. A tap on a
 * row queues a type check, then opens either the article screen or the atlas viewer over every
 * status-2 item in the loaded pages.
 */
package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.imageandtest.bean.JudgeAtlas;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 栏目新闻：按页左右滑动，每页若干条；点击新闻判断图集或文章后打开
 */
public class SlidiTemType_ListFragment extends BaseFragment implements ViewPagerAdapter.ILoadProNextPartInfo {
	private static final int PAGE_SIZE = 5;
	private static final int NEWS_CONTENT = 6686;
	/**
	 * Static, so the list fetches and click type checks of every instance share these two slots.
	 */
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
	private String partId;
	private String partName;
	private List<List<ReturnNewsDTO>> pages = new ArrayList<List<ReturnNewsDTO>>();
	private ViewPager pager;
	private ViewPagerAdapter adapter;
	private TextView refreshTime;

	public SlidiTemType_ListFragment(String partId, String partName) {
		this.partId = partId;
		this.partName = partName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidi_list_fragment, container, false);
		refreshTime = (TextView) view.findViewById(R.id.slidi_list_refreshtime);
		pager = (ViewPager) view.findViewById(R.id.slidi_list_pager);
		adapter = new ViewPagerAdapter(pages, getActivity());
		adapter.setViewId(R.layout.home_main_pager);
		adapter.setLoadInfo(this);
		pager.setAdapter(adapter);
		excutor.addTask(new BaseTask() {
			private ReturnNewsDTO[] loaded;

			@Override
			public void doTask() throws JHException {
				ReqPartDto req = new ReqPartDto();
				req.partId = partId;
				loaded = GsonUtil.parseMessage(request(HttpUtil.QUERYPARTS, req), ReturnNewsDTO[].class);
			}

			@Override
			public void success() {
				pages.clear();
				for (int i = 0; i < loaded.length; i++) {
					// Splits the items into pages. With 12 items, i = 0, 5 and 10 start new pages
					// and i / 5 picks the page, giving sizes 5, 5 and 2. An empty result leaves no
					// pages.
					if (i % PAGE_SIZE == 0) {
						pages.add(new ArrayList<ReturnNewsDTO>());
					}
					pages.get(i / PAGE_SIZE).add(loaded[i]);
				}
				// The adapter is reset against the pager's current page before it is told that the
				// data changed.
				adapter.resetData(pager, pager.getCurrentItem());
				adapter.notifyDataSetChanged();
				// The refresh time is stored first and then read back, so the label shows the
				// stored value. Any exception while formatting or setting the text is printed, and
				// the label is then not made visible by this call.
				HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(new Date(), partId);
				try {
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
							HomeSharedPrefreshUtil.getInstance().getColumnRefreshTime(partId));
					refreshTime.setText((partName == null ? "" : partName + "  ")
							+ refreshTime.getContext().getString(R.string.column_refresh_time, time));
					refreshTime.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	/** 栏目有新消息：刷新左侧菜单的红点 */
	@Override
	public void hasNews(String partId) {
		// Passes false, unlike the menu click, so clearing the stored flag is not requested.
		if (getActivity() instanceof HomePaperActivity) {
			((HomePaperActivity) getActivity()).RemovehasNew(null, partId, false);
		}
	}

	@Override
	public void loadPart(int position, View view) {
		LinearLayout list = (LinearLayout) view.findViewById(R.id.home_main_pager_newslist);
		// Old rows are removed and the scroll is reset, so a view that showed another page starts
		// clean.
		list.removeAllViews();
		view.scrollTo(0, 0);
		for (ReturnNewsDTO news : pages.get(position)) {
			View item = View.inflate(view.getContext(), R.layout.home_main_news_item, null);
			((TextView) item.findViewById(R.id.news_item_title)).setText(news.getTitle());
			ImageView pic = (ImageView) item.findViewById(R.id.news_item_pic);
			// An item without a photo URL hides its image; rows are newly inflated each time, so
			// no visibility needs restoring.
			if (TextUtils.isEmpty(news.getNewsPhotoURL())) {
				pic.setVisibility(View.GONE);
			} else {
				ImageLoader.load(view.getContext(), pic, news.getNewsPhotoURL(), R.drawable.default_news_photo);
			}
			item.setTag(news);
			item.setOnClickListener(newsClick);
			list.addView(item);
		}
	}

	/**
	 * Wraps the client's not-initialised exception in JHException so that doTask bodies, which may
	 * only throw JHException, can rethrow it.
	 */
	private static String request(String url, Object req) throws JHException {
		try {
			return ContextDTO.getWebClient().requestGzip(url, GsonUtil.format(req));
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	/** 点击新闻：先查询是图集还是文章 */
	private View.OnClickListener newsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ReturnNewsDTO news = (ReturnNewsDTO) v.getTag();
			// The activity is taken at click time, before the task runs, and is used later by
			// success.
			final Activity activity = getActivity();
			excutor.addTask(new BaseTask() {
				private JudgeAtlas judgeAtlas;

				@Override
				public void doTask() throws JHException {
					ReqNewsTypeDto req = new ReqNewsTypeDto();
					req.newsid = news.getNewsId();
					judgeAtlas = GsonUtil.parseMessage(request(HttpUtil.MY_COMMENT_TYPE, req), JudgeAtlas.class);
				}

				// If IsSuccess is false, neither screen opens.
				@Override
				public void success() {
					// Message为2是图集，由图集页面打开
					if (judgeAtlas.isIsSuccess() && judgeAtlas.getMessage() != 2) {
						// The article screen gets a one-item list at position 0, this column's id
						// and name, and the request code NEWS_CONTENT.
						ArrayList<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
						list.add(news);
						NewsContentActivity.startNewsContentActivity(activity, list, 0, partId, partName, NEWS_CONTENT);
					} else if (judgeAtlas.isIsSuccess()) {
						// 图集：在本栏目的图集中前后翻看
						List<ReturnNewsDTO> atlases = new ArrayList<ReturnNewsDTO>();
						for (List<ReturnNewsDTO> page : pages) {
							for (ReturnNewsDTO item : page) {
								if (item.getStatus() == 2) {
									atlases.add(item);
								}
							}
						}
						// The index is the tapped item's place among the status-2 items gathered
						// across all pages in page order. For example, tapping the second such
						// item passes 1.
						AtlasContentActivity.ShowAtlasContentActivity(activity, atlases.indexOf(news), atlases, false, 0, AtlasContentActivity.AtlasType.Image, 0, null);
					}
				}
			});
		}
	};

	class ReqPartDto {
		String partId;
	}

	class ReqNewsTypeDto {
		String newsid;
	}
}
