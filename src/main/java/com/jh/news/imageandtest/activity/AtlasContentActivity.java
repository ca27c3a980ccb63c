/*
 * Shows one photo atlas as a swipeable gallery whose last page lists recommended items, and moves
 * to the neighbouring item of a list when the user flings past either end. Callers fill the public
 * static fields through ShowAtlasContentActivity or getIntent before a new instance starts.
 * onCreate snapshots them, LoadingNetData fetches the content in a task, and fillData then swaps
 * the placeholder page for the photos plus the recommendation page. Flings caught in
 * dispatchTouchEvent become FLUSH or FLUSHLEFT messages; the handler steps the static indexes and
 * opens the neighbour while closing this screen, and onActivityResult restores the indexes when a
 * recommendation opened from here returns. Praise, favourite and save run tasks against newsDTO or
 * the shown photo, while comment and share open another screen or a panel.
 */
package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.share.Control.ShareAppContentController;
import com.jh.common.share.ShareView;
import com.jh.exception.JHException;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.favor.controller.AddFavoriteTask;
import com.jh.news.favor.controller.GetCollectTask;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.InitFavoriteTask;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.activity.NewsCommentListActivity;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.praise.controller.AddPraiseTask;
import com.jh.news.praise.controller.IQueryCallback;
import com.jh.news.praise.controller.QueryPraiseTask;
import com.jh.news.praise.controller.RemovePraiseTask;
import com.jh.news.usercenter.model.User;
import com.jh.news.v4.AtlasContentDto;
import com.jh.news.v4.AtlasContentImageDto;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.PartListDBHelper;
import com.jh.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class AtlasContentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for the handler: FLUSH opens the next item of the current list, and FLUSHLEFT
	 * opens the previous item on its last page.
	 */
	protected static final int FLUSH = 1;
	protected static final int FLUSHLEFT = 2;
	private GalleryViewPager viewPager;
	private View viewPager_buttom;
	private UrlPagerAdapter pageAdapter;
	/**
	 * Index of the pager page being shown. It runs past the last photo on the recommendation page,
	 * so it is a photo index only while it is below the photo count.
	 */
	private int currentIndex = 0;
	private AtlasContentDto atlasContentDto;
	private List<AtlasContentImageDto> atlasContentImageDto;
	/**
	 * Pager items in order: a placeholder ImageView until fillData removes it, then one
	 * AtlasContentImageDto per photo, then at most one inflated recommendation View.
	 */
	private ArrayList<Object> listViews = null;
	private TextView textview;
	private TextView commentinfo;
	private Button back;
	private ImageButton praise;
	private ImageButton btn_collect;
	private Button btn_share;
	private Button btn_download;
	private Button btn_comment;
	private ImageView arrowhead;
	/**
	 * The static fields are the hand-off between instances: a caller sets them and starts a new
	 * instance, which reads them in onCreate. Every instance shares them, so a newer screen
	 * overwrites what an older one still on the stack had.
	 */
	public static ReturnNewsDTO newsDTO;
	private ProgressDialog loaddialog;
	protected ProgressDialog shareDialog;
	public static List<ReturnNewsDTO> parentNewsDTOs;
	private LinearLayout atlascomtentrecommendlayout;
	private LinearLayout atlascontentlayout;
	/**
	 * Index of newsDTO in parentNewsDTOs, which is whichever of the image or recommendation lists
	 * atlasType selects.
	 */
	public static int position = 0;
	/**
	 * loadImgStatus and loadShortUrlStatus are 0/1 flags for the two share loads.
	 * dissmissShareDialog closes the share dialog once the needed ones are 1, then resets both to
	 * 0.
	 */
	private int loadImgStatus = 0;
	private int loadShortUrlStatus = 0;
	/**
	 * Set before this screen launches a neighbour, so later FLUSH or FLUSHLEFT messages are
	 * ignored instead of opening a second screen.
	 */
	private boolean isStartActivity;
	private LinearLayout atlascontentbuttom;
	private LinearLayout atlascontenttitle;
	protected ProgressDialog saveDialog;
	/**
	 * Minimum horizontal fling distance, a quarter of the screen width, set in onCreate.
	 */
	private int flaggingWidth;
	/**
	 * 0 opens the pager on its first page and 1 on its last page; fillData reads it.
	 */
	private static int type;
	private TextView title;
	private ProgressDialog progressDialog;
	private DisplayMetrics dm;
	private ShareView shareView;
	private Toast toast;
	private AtlasContentImageDto cacheDto;
	private String imageFileName;
	protected String shareUrl;
	public static List<ReturnNewsDTO> imageParentNewsDTOs;
	public static List<ReturnNewsDTO> atlasParentNewsDTOs;
	public static int imagePosition;
	public static int atlasPosition;
	/**
	 * Image-list index saved by clickListener before a recommendation opens, and read back in
	 * onActivityResult.
	 */
	private static int cachePosition;
	public static AtlasType atlasType;
	// What this screen shows, put back when a recommendation it opened returns.
	private AtlasType shownType;
	private List<ReturnNewsDTO> shownNews;
	private int shownPosition;

	public enum AtlasType {
		Image, Recommend
	};

	/**
	 * Runs on the main thread, so it can launch screens and show toasts for gestures and arrow
	 * clicks. Exceptions are printed and swallowed, so a bad index only leaves the screen where it
	 * is.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == FLUSH) {
				try {
					if (!isStartActivity) {
						// Steps the shared position and the index of the active list together,
						// because ShowAtlasContentActivity takes its index from the list named by
						// atlasType.
						position++;
						if (atlasType == AtlasType.Recommend) {
							atlasPosition++;
						} else {
							imagePosition++;
						}

						if (position < parentNewsDTOs.size()) {
							isStartActivity = true;
							ShowAtlasContentActivity(AtlasContentActivity.this, imagePosition, imageParentNewsDTOs, true, 0, atlasType, atlasPosition, atlasParentNewsDTOs);
						} else {
							// Past the end of a recommendation list, browsing carries on with the
							// next item of the image list. Example: a recommendation list of 4 at
							// atlasPosition 3 gives position 4, so imagePosition goes from 2 to 3,
							// and item 3 opens in Image mode if the image list has more than 3
							// items.
							if (atlasType == AtlasType.Recommend) {
								imagePosition++;
								if (imageParentNewsDTOs != null && !imageParentNewsDTOs.isEmpty() && imagePosition < imageParentNewsDTOs.size()) {
									isStartActivity = true;
									ShowAtlasContentActivity(AtlasContentActivity.this, imagePosition, imageParentNewsDTOs, true, 0, AtlasType.Image, 0, null);
								} else {
									Toast.makeText(AtlasContentActivity.this, "已经是最后啦!", Toast.LENGTH_SHORT).show();
								}
							} else {
								// Pulls position back to the last index so it again points at the
								// shown item. imagePosition keeps the overshoot, which FLUSHLEFT
								// clamps.
								position = parentNewsDTOs.size() - 1;
								Toast.makeText(AtlasContentActivity.this, "已经是最后啦!", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (msg.what == FLUSHLEFT) {
				try {
					if (!isStartActivity) {
						// The clamps take back an overshoot left by a FLUSH that ran past the end.
						// Example: in a list of 3, position and imagePosition at 3 both clamp to 2
						// and then step to 1.
						if (position >= parentNewsDTOs.size()) {
							position = parentNewsDTOs.size() - 1;
						}
						position -= 1;
						if (atlasType == AtlasType.Recommend) {
							if (atlasPosition >= parentNewsDTOs.size()) {
								atlasPosition = parentNewsDTOs.size() - 1;
							}
							atlasPosition -= 1;
						} else {
							if (imagePosition >= parentNewsDTOs.size()) {
								imagePosition = parentNewsDTOs.size() - 1;
							}
							imagePosition -= 1;
						}
						// Type 1 opens the previous item on its last page, so going back lands at
						// the end of that atlas.
						if (position >= 0) {
							isStartActivity = true;
							ShowAtlasContentActivity(AtlasContentActivity.this, imagePosition, imageParentNewsDTOs, true, 1, atlasType, atlasPosition, atlasParentNewsDTOs);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atlascontent);
		listViews = new ArrayList<Object>();
		isStartActivity = false;
		// Read before this screen can launch another instance that would overwrite the statics.
		shownType = atlasType;
		shownNews = parentNewsDTOs;
		shownPosition = position;
		initView();
		// Content, comment count, favourite and praise state all need newsDTO. With none, the
		// screen keeps only its placeholder page.
		if (newsDTO != null) {
			excuteTask(new LoadingNetData());// 加载新闻
			commentinfo.setText(newsDTO.getCommentCount() + "条评论");
		}
		currentIndex = 0;
		// Used by dispatchTouchEvent to catch flings past the first and last pages.
		gestureDetector = new GestureDetector(new GuideViewTouch());
		setTitle();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080-pixel-wide screen gives a fling threshold of 270 pixels.
		flaggingWidth = dm.widthPixels / 4;
		if (newsDTO != null) {
			initFavState();
			initPraiseState();
		}
		progressDialog = new ProgressDialog(this, true);
		// Dismissed by LoadingNetData in both success and fail, so shown only when that task runs.
		if (newsDTO != null) {
			progressDialog.show();
		}
		isLeftThrou = false;
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	private void setTitle() {
		title = (TextView) findViewById(R.id.new_title);
		if (newsDTO != null && !TextUtils.isEmpty(newsDTO.getTitle())) {
			title.setText(newsDTO.getTitle());
		}
	}

	private void initView() {
		viewPager_buttom = findViewById(R.id.layout_vp_buttom);
		atlascontentlayout = (LinearLayout) findViewById(R.id.atlascontentlayout);
		shareView = (ShareView) findViewById(R.id.news_content_share);
		atlascomtentrecommendlayout = (LinearLayout) findViewById(R.id.atlascomtentrecommendlayout);
		atlascontentbuttom = (LinearLayout) findViewById(R.id.new_layout_below);
		atlascontenttitle=(LinearLayout) findViewById(R.id.atlascontenttitle);
		commentinfo = (TextView) findViewById(R.id.tv_comment_info);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		textview = (TextView) findViewById(R.id.text_view);
		back = (Button) findViewById(R.id.back);
		praise = (ImageButton) findViewById(R.id.Praise);
		btn_collect = (ImageButton) findViewById(R.id.btn_collect);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_share = (Button) findViewById(R.id.btn_share);
		viewPager = (GalleryViewPager) findViewById(R.id.layout_vp);
		back.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		praise.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		// The placeholder must be in listViews before the adapter is built, so the pager has one
		// page while LoadingNetData runs.
		addDefaultImage();
		viewPager.setOnPageChangeListener(pageChangeListener);
		pageAdapter = new UrlPagerAdapter(this, listViews);
		viewPager.setAdapter(pageAdapter);
		commentinfo.setOnClickListener(this);
	}

	/**
	 * Switches the overlay between photo mode and the recommendation page, chosen by whether
	 * currentIndex is past the last photo. It reads atlasContentDto, so it needs the content
	 * loaded.
	 */
	private void changedata() {
		if (currentIndex >= atlasContentDto.getData().get(0).getPhotosList().size()) {
			title.setVisibility(View.GONE);
			atlascontentbuttom.setVisibility(View.GONE);
			atlascontenttitle.setVisibility(View.GONE);
			atlascomtentrecommendlayout.setVisibility(View.VISIBLE);
			textview.setVisibility(View.GONE);
			atlascontentlayout.setVisibility(View.GONE);
			viewPager_buttom.setVisibility(View.GONE);
		} else {
			viewPager_buttom.setVisibility(View.VISIBLE);
			atlascontentlayout.setVisibility(View.VISIBLE);
			atlascomtentrecommendlayout.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);

			textview.setVisibility(View.VISIBLE);
			atlascontentbuttom.setVisibility(View.VISIBLE);
			atlascontenttitle.setVisibility(View.VISIBLE);
			if (atlasContentImageDto != null) {
				// The caption is the 1-based counter, four spaces, then the photo description,
				// with the counter and spaces enlarged to 21dp. Example: the first of 5 photos
				// gives the prefix "1/5    ", 7 bytes of ASCII, so the size span covers characters
				// 0 to 7.
				StringBuffer js = new StringBuffer(currentIndex + 1 + "");
				js.append("/").append(atlasContentImageDto.size()).append("    ");
				SpannableString spannableString = new SpannableString(new StringBuilder(js).append(atlasContentImageDto.get(currentIndex).getDesc()));
				spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 21.0f)), 0, js.toString().getBytes().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				textview.setText(spannableString);
			}
		}

		// On the recommendation page the item is the inflated View, not a photo dto, so the pager
		// gets setEnable(false) there; a dto at that index would turn it back on.
		if (currentIndex >= atlasContentDto.getData().get(0).getPhotosList().size()) {
			Object objec = listViews.get(currentIndex);
			if (objec instanceof AtlasContentImageDto) {
				viewPager.setEnable(true);
			} else {
				viewPager.setEnable(false);
			}
		}
	}

	/**
	 * Writes the shared static state for the next screen and starts it; context must be an
	 * Activity. atlastype picks which list and index supply newsDTO and position, and the index is
	 * clamped into 0 to size-1, so the chosen list must not be empty or get throws. imagePosition
	 * and atlasPosition keep the unclamped arguments. Request code 6000 is the one
	 * onActivityResult checks. isclose also finishes the caller, as paging between neighbours
	 * does, while a recommendation click keeps it open.
	 */
	public static void ShowAtlasContentActivity(Context context, int position, List<ReturnNewsDTO> dtos, boolean isclose, int type, AtlasType atlastype, int altasposition, List<ReturnNewsDTO> altadtos) {
		atlasType = atlastype;
		imageParentNewsDTOs = dtos;
		imagePosition = position;
		atlasParentNewsDTOs = altadtos;
		atlasPosition = altasposition;
		if (atlastype == AtlasType.Image) {
			if (position >= dtos.size()) {
				position = dtos.size() - 1;
			}
			if (position < 0) {
				position = 0;
			}
			parentNewsDTOs = dtos;
			newsDTO = dtos.get(position);
			AtlasContentActivity.position = position;
		} else {
			if (altasposition >= altadtos.size()) {
				altasposition = altadtos.size() - 1;
			}
			if (altasposition < 0) {
				altasposition = 0;
			}
			parentNewsDTOs = altadtos;
			newsDTO = altadtos.get(altasposition);
			AtlasContentActivity.position = altasposition;
		}

		AtlasContentActivity.type = type;
		Intent intent = new Intent(context, AtlasContentActivity.class);
		((Activity) context).startActivityForResult(intent, 6000);
		if (isclose)
			((Activity) context).finish();
	}

	/**
	 * 添加默认占位图
	 */
	private void addDefaultImage() {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.default_news_photo);
		listViews.add(imageView);
	}

	/**
	 * Builds a single-item list so position 0 and parentNewsDTOs stay valid when opened from
	 * outside the normal list flow. The atlas opens on its first photo, as its own image list, so
	 * that returning from one of its recommendations restores it and not earlier browsing.
	 */
	public static Intent getIntent(Context context, String newsid, String title, String partid) {
		HomePaperActivity.notificationPartID = partid;
		ReturnNewsDTO newsDTO = new ReturnNewsDTO();
		newsDTO.setTitle(title);
		newsDTO.setNewsId(newsid);
		parentNewsDTOs = new ArrayList<ReturnNewsDTO>();
		parentNewsDTOs.add(newsDTO);
		AtlasContentActivity.newsDTO = newsDTO;
		position = 0;
		type = 0;
		atlasType = AtlasType.Image;
		imageParentNewsDTOs = parentNewsDTOs;
		imagePosition = 0;
		Intent intent = new Intent(context, AtlasContentActivity.class);

		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 adds one to the shown comment count locally, without fetching the list
		// again.
		if (resultCode == 100) {
			newsDTO.setCommentCount(newsDTO.getCommentCount() + 1);
			commentinfo.setText(newsDTO.getCommentCount() + "条评论");
		}
		// Request 6000 comes from ShowAtlasContentActivity. The screen it opened changed the
		// shared statics, so they are reset here to this screen's list and item.
		if (6000 == requestCode) {
			if (imageParentNewsDTOs != null && !imageParentNewsDTOs.isEmpty()) {
				// cachePosition holds the image index saved before a recommendation was opened;
				// returning restores it and switches back to Image mode, clamped into range.
				imagePosition = cachePosition;
				atlasType = AtlasType.Image;
				parentNewsDTOs = imageParentNewsDTOs;
				if (imagePosition >= imageParentNewsDTOs.size()) {
					imagePosition = imageParentNewsDTOs.size() - 1;
				}
				if (imagePosition <= 0) {
					imagePosition = 0;
				}
				position = imagePosition;
				newsDTO = imageParentNewsDTOs.get(imagePosition);
			}
			// A recommendation screen goes back to its own list and item, not to the image list.
			if (shownType == AtlasType.Recommend) {
				atlasType = AtlasType.Recommend;
				parentNewsDTOs = atlasParentNewsDTOs = shownNews;
				position = atlasPosition = shownPosition;
				// shownPosition is the clamped position read in onCreate, so this get stays within
				// shownNews.
				newsDTO = shownNews.get(shownPosition);
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the count each time the screen comes back to the front, for example after a
		// comment screen closes.
		if (commentinfo != null && newsDTO != null) {
			commentinfo.setText(newsDTO.getCommentCount() + "条评论");
			getComments();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	private void clear() {
	}

	/**
	 * Recycles the bitmap behind the view's drawable when it is a BitmapDrawable. The view must
	 * not draw that bitmap afterwards.
	 */
	private void recycleImage(ImageView imageView) {
		if (imageView.getDrawable() != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDraw = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDraw.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int page) {
			currentIndex = page;
			changedata();
		}
		@Override
		public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {
			// Going back to the previous item needs the pager at rest on its first page, an
			// earlier item in the list, and a rightward fling already seen by onFling. isLeftThrou
			// is cleared only in onCreate.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (currentIndex == 0) {

					if (position > 0) {
						if (isLeftThrou) {
							handler.sendEmptyMessage(FLUSHLEFT);
						}
					}
				}
			}
		}
	};

	private GestureDetector gestureDetector;
	private boolean isLeftThrou;

	/**
	 * 分发触摸事件给GestureDetector
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When onFling acted on a swipe, the event is turned into ACTION_CANCEL before normal
		// dispatch, so the pager and buttons drop the gesture instead of handling it as well.
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * 自定义手势监听
	 */
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1.getX() - e2.getX() is positive for a leftward swipe. Example with a 270-pixel
			// threshold: on the last page, a swipe from 900 to 600 gives 300 and sends FLUSH; on
			// the first page, a swipe from 200 to 500 gives -300 and sets isLeftThrou for the page
			// listener.
			if (currentIndex == listViews.size() - 1) {
				float wucha = e1.getX() - e2.getX();
				if (wucha >= flaggingWidth) {
					handler.sendEmptyMessage(FLUSH);
					return true;
				}
			}
			if (currentIndex == 0) {
				float zhi = e1.getX() - e2.getX();
				if (zhi <= -flaggingWidth) {
					isLeftThrou = true;
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (back == v) {
			this.finish();
		}
		if (btn_comment == v) {
			if (checkNewWork(false)) {
				// The comment targets the news shown now. The network check happens before the
				// editor opens.
				PostCommentDTO dto = new PostCommentDTO();
				ReturnNewsDTO currNews = newsDTO;
				dto.setNewId(currNews.getNewsId());
				dto.setParentId("00000000-0000-0000-0000-000000000000");
				dto.setToUserId(ContextDTO.getUserId());
				NewsCommentActivity.startActivityWithNameFromContent(this, dto, "");
			} else {
				showToast("网络连接失败，请检查网络");
			}
		}
		if (praise == v) {
			praise();
		}
		if (btn_download == v) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				saveImageToAlbum();
			} else {
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
		if (btn_share == v) {
			shareContent();
		}
		if (commentinfo == v) {
			NewsCommentListActivity.startActivityWithName(this, newsDTO);
		}
		// 收藏
		if (btn_collect == v) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToastShort("网络连接失败，请检查网络");
			} else {
				// The button is selected before the request as the shown state, and the task
				// callbacks then set it from the server result.
				if (!btn_collect.isSelected()) {
					NewsApplication.getUser_2();
					if (User.isLogined()) {
						btn_collect.setSelected(true);
						// 调用收藏请求
						refreshIntentCollectState(true);
					} else {
						// Without a login the button state is left alone and the login flow
						// starts.
						showToastShort(getString(R.string.please_login_first));
						User.login(this);
					}

				} else {
					NewsApplication.getUser_2();
					if (User.isLogined()) {
						btn_collect.setSelected(false);
						refreshIntentCollectState(false);
					} else {
						showToastShort(getString(R.string.please_login_first));
						User.login(this);
					}
				}
			}
		}
	}

	/**
	 * Builds a fresh path named from the current time in milliseconds under the PhotoWallFalls
	 * folder of external storage, creating the folder if needed. The imageUrl argument does not
	 * affect the name.
	 */
	private String getImagePath(String imageUrl) {
		String imageName = System.currentTimeMillis() + ".jpg";
		String imageDir = Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String url = imageDir + imageName;
		return url;
	}

	private boolean isFileMkdir(String imageUrl) {
		File file = new File(imageUrl);

		return file.exists();
	}

	private void saveImageToAlbum() {
		if (saveDialog == null) {
			saveDialog = new ProgressDialog(this, true);
			saveDialog.setMessage("图片保存中");
		}
		saveDialog.show();
		// The dto is taken once into cacheDto, so the callbacks mark the photo that was shown when
		// the save started even if the pager moves.
		cacheDto = atlasContentImageDto.get(currentIndex);
		BaseTask baseTask = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				try {
					imageFileName = getImagePath(cacheDto.getPhotoAdress());
					// Blocks the task thread until the file is written. Any failure becomes a
					// JHException, so fail runs.
					DownloadService.getInstance().syncAdvanceTask(cacheDto.getPhotoAdress(), imageFileName);
				} catch (Exception e) {
					throw new JHException();
				}
			}

			@Override
			public void success() {
				super.success();
				saveDialog.dismiss();
				try {

					// A photo marked saved by an earlier run gets only a notice and no new gallery
					// entry.
					if (cacheDto.isSave()) {
						toast.setText("已保存");
						toast.show();
					} else {
						if (!TextUtils.isEmpty(imageFileName)) {
							ContentResolver cr = AtlasContentActivity.this.getContentResolver();
							// Registers the downloaded file with the media store by its path, so
							// gallery apps list it.
							ContentValues values = new ContentValues(4);
							values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
							values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
							values.put(MediaStore.Images.ImageColumns.DATA, imageFileName);
							cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

							cacheDto.setSave(true);
							toast.setText("已保存至图库");
							toast.show();
						} else {
							cacheDto.setSave(false);
							toast.setText("保存失败");
							toast.show();
						}
					}

				} catch (Exception e) {
					cacheDto.setSave(false);
					e.printStackTrace();
					toast.setText("保存失败");
					toast.show();
				}
			}

			@Override
			public void fail(JHException e) {
				super.fail(e);
				cacheDto.setSave(false);
				saveDialog.dismiss();
				toast.setText("保存失败");
				toast.show();
			}

		};
		excuteTask(baseTask);
	}

	/**
	 * Sends the add or remove request for newsDTO. On add, the button follows isResult of the
	 * returned dto; on remove it follows the inverse, so a successful removal leaves it
	 * unselected. Both callbacks use the same rule and cast obj to ReturnNewsDTO.
	 */
	private void refreshIntentCollectState(boolean checked) {

		if (checked) {
			AddFavoriteTask task = new AddFavoriteTask(this, newsDTO, new IAddResult() {
				@Override
				public void success(Object obj) {
					btn_collect.setSelected(((ReturnNewsDTO) obj).isResult());
				}

				@Override
				public void fail(Object obj) {
					btn_collect.setSelected(((ReturnNewsDTO) obj).isResult());
				}
			});
			excuteTask(task);
		} else {
			RemoveFavoriteTask task = new RemoveFavoriteTask(newsDTO, new IAddResult() {

				@Override
				public void success(Object obj) {
					btn_collect.setSelected(!((ReturnNewsDTO) obj).isResult());
				}

				@Override
				public void fail(Object obj) {
					btn_collect.setSelected(!((ReturnNewsDTO) obj).isResult());
				}
			});
			excuteTask(task);
		}
	}

	private String shareImageUrl;
	private String shareMessage;

	/**
	 * Pulls share text and image from HTML. The text of elements with class content becomes
	 * shareMessage, and the src of the first img becomes shareImageUrl; when either is missing,
	 * the earlier value stays.
	 */
	protected void setShareContentImgUrl(String shareStr) {
		if (shareStr != null) {
			Document doc_html = Jsoup.parse(shareStr);
			String shareContent = doc_html.getElementsByClass("content").text();
			if (!TextUtils.isEmpty(shareContent)) {
				shareMessage = shareContent;
			}
			Elements imgList = doc_html.getElementsByTag("img");
			if (imgList != null && imgList.size() != 0) {
				shareImageUrl = imgList.get(0).attr("src");
			}
		}
	}

	private boolean firstLoadShare = true;

	/**
	 * Toggles the share panel and, when an app can share, prepares the share image and link. The
	 * share dialog is created and shown only on the first call for this screen.
	 */
	private void shareContent() {
		showShareLayout();
		String shareStr = "";
		setShareContentImgUrl(shareStr);
		if (!shareView.checkSupportShare()) {
			showToastShort(getString(R.string.no_share_app));
		} else {
			try {
				String url_base = HttpUtil.URL_BASE;

				if (firstLoadShare) {
					shareDialog = new ProgressDialog(this, true);
					shareDialog.show();
					firstLoadShare = false;
				}
				// Only http image URLs are fetched. A copy already in the file cache counts as
				// loaded at once; otherwise webviewPicDownLoadListener marks the image loaded when
				// the download ends.
				if (!TextUtils.isEmpty(shareImageUrl)) {
					if (shareImageUrl.startsWith("http://")) {
						String downUrl = shareImageUrl;
						String saveLocalPath = FileCache.getInstance(AtlasContentActivity.this).getLocalFileAbsoluteName(downUrl, FileCache.FileEnum.IMAGE);
						File imagefile = new File(saveLocalPath);
						if (imagefile != null && imagefile.exists() && imagefile.length() > 0) {
							loadImgStatus = 1;
							dissmissShareDialog(shareDialog);
						} else {
							DownloadService.getInstance().executeDownloadTask(downUrl, saveLocalPath, webviewPicDownLoadListener);
						}
					}
				}
				// queryShareURL is given queryNewsRunnable, which builds the share content and
				// marks the link as loaded.
				shareUrl = url_base + "/AtlasBrowse?id=" + newsDTO.getNewsId();
				newsDTO.queryShareURL(this, queryNewsRunnable, shareUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 图文下载 */
	DownloadListener webviewPicDownLoadListener = new DownloadListener() {
		@Override
		public void setDownloadedSize(float downloadedSize) {

		}
		@Override
		public void setDownAllSize(float downLoadAllSize) {

		}
		@Override
		public void success(String imageUrl, String filePath) {
			// Success and failure both count the image as done, so a failed download still lets
			// the dialog close.
			loadImgStatus = 1;
			dissmissShareDialog(shareDialog);
		}
		@Override
		public void failed(String url, Exception e) {
			loadImgStatus = 1;
			dissmissShareDialog(shareDialog);
		}
	};

	Runnable queryNewsRunnable = new Runnable() {
		@Override
		public void run() {
			// The link flag is set first so that the dismiss at the end can close the dialog.
			loadShortUrlStatus = 1;
			String shortUrl = null;
			String shareTitle = newsDTO.getTitle();
			if (TextUtils.isEmpty(shareTitle)) {
				shareTitle = getString(R.string.platform);
			}
			String defCon = shareTitle;
			String shareText = shareTitle;
			if (!TextUtils.isEmpty(shareMessage)) {
				shareText = shareMessage;
			}
			String shareImagePath = null;
			if (!TextUtils.isEmpty(shareImageUrl)) {
				shareImagePath = shareImageUrl;
			}

			String defActionName = getString(R.string.platform);
			// The link is chosen in this order: the dto's short URL when its query succeeded and
			// returned one, then the AtlasBrowse URL when a default news id exists, then the news
			// URL from getNewsUrlWithAdd.
			if (newsDTO.isResult() && !TextUtils.isEmpty(newsDTO.getShortUrl())) {
				shortUrl = newsDTO.getShortUrl();
			} else {
				if (NewsApplication.existDefaultNewsId()) {
					shortUrl = shareUrl;
				} else {
					shortUrl = newsDTO.getNewsUrlWithAdd();
				}
			}

			HashMap<Integer, String> shareMap = ShareAppContentController.getShareContentForNews(shortUrl, shareTitle, defCon, shareText, defActionName);
			shareView.setShareContentMap(shortUrl, shareTitle, shareMap, shareImagePath, shareText, defActionName);
			dissmissShareDialog(shareDialog);
		}
	};

	private void showShareLayout() {
		shareView.setGridView(3, 10);
		shareView.setCancleButton(new ShareView.cancleButton() {
			@Override
			public void click() {
				hideShareLayout();
			}
		});

		// Either INVISIBLE or GONE counts as hidden, so this call toggles the panel.
		if (shareView.getVisibility() == View.INVISIBLE || shareView.getVisibility() == View.GONE) {
			shareView.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, shareView.getHeight(), 0);
			translateAnimation.setDuration(500);
			shareView.startAnimation(translateAnimation);
		} else {
			shareView.setVisibility(View.GONE);

		}
	}

	private void hideShareLayout() {
		if (shareView.getVisibility() == View.VISIBLE) {
			shareView.setVisibility(View.GONE);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, shareView.getHeight());
			translateAnimation.setDuration(500);
			shareView.startAnimation(translateAnimation);

		}
	}

	/**
	 * Closes the share dialog once its loads are done: both flags for an http image, only the link
	 * flag otherwise. Example: an uncached http image finishes first and sets loadImgStatus to 1,
	 * but the dialog stays until queryNewsRunnable sets loadShortUrlStatus; then both flags return
	 * to 0. The flags reset only when a showing dialog is dismissed, and the parameter shadows the
	 * field of the same name.
	 */
	public void dissmissShareDialog(ProgressDialog shareDialog) {
		if (!TextUtils.isEmpty(shareImageUrl)) {
			if (shareImageUrl.startsWith("http://")) {

				if (this.loadImgStatus == 1 && this.loadShortUrlStatus == 1) {
					if (shareDialog != null && shareDialog.isShowing()) {
						shareDialog.dismiss();
						loadImgStatus = 0;
						loadShortUrlStatus = 0;
					}
				}
			} else {
				if (this.loadShortUrlStatus == 1) {
					if (shareDialog != null && shareDialog.isShowing()) {
						shareDialog.dismiss();
						loadImgStatus = 0;
						loadShortUrlStatus = 0;
					}
				}
			}
		} else {
			if (this.loadShortUrlStatus == 1) {
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
					loadImgStatus = 0;
					loadShortUrlStatus = 0;
				}
			}
		}
	}

	private void initPraiseState() {
		// currentIndex is 0 here because onCreate calls this before any paging. The callback only
		// mirrors the praised flag onto the button.
		QueryPraiseTask task = new QueryPraiseTask(currentIndex, new IQueryCallback() {
			@Override
			public void success(int currentIndex, boolean isPraised) {
				if (isPraised) {
					praise.setSelected(true);
				} else {
					praise.setSelected(false);
				}
			}
		}, newsDTO.getNewsId());
		excuteTask(task);
	}

	private void initFavState() {
		// Two queries may set the favourite button: the first always runs, the second only for a
		// logged-in user. When both run, whichever callback comes last decides the state.
		InitFavoriteTask task = new InitFavoriteTask(this, newsDTO, new IAddResult() {
			@Override
			public void success(Object obj) {
				btn_collect.setSelected(true);
			}
			@Override
			public void fail(Object obj) {
				btn_collect.setSelected(false);
			}
		});
		excuteTask(task);
		if (ILoginService.getIntance().isUserLogin()) {
			GetCollectTask favoriteTask = new GetCollectTask(this, newsDTO, new IAddResult() {
				@Override
				public void success(Object obj) {
					btn_collect.setSelected(true);
				}
				@Override
				public void fail(Object obj) {
					btn_collect.setSelected(false);
				}
			});
			excuteTask(favoriteTask);
		}
	}

	private void praise() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastShort("网络连接失败，请检查网络");
		} else {
			if (loaddialog == null) {
				loaddialog = new ProgressDialog(this, true);
				loaddialog.setMessage("操作中");
			}
			loaddialog.show();
			// The current selection decides the action: selected removes the praise, unselected
			// adds it. Each callback dismisses the shared progress dialog and sets the button to
			// the outcome.
			if (praise.isSelected()) {
				// 取消赞
				RemovePraiseTask task = new RemovePraiseTask(newsDTO, new IAddResult() {
					@Override
					public void success(Object obj) {
						praise.setSelected(false);
						loaddialog.dismiss();
						toast.setText("取消赞成功");
						toast.show();
					}
					@Override
					public void fail(Object obj) {
						loaddialog.dismiss();
						praise.setSelected(true);
						toast.setText("取消赞失败");
						toast.show();
					}
				});
				excuteTask(task);
			} else {
				AddPraiseTask task = new AddPraiseTask(newsDTO, new IAddResult() {
					@Override
					public void success(Object obj) {
						loaddialog.dismiss();
						praise.setSelected(true);
						toast.setText("赞成功");
						toast.show();
					}
					@Override
					public void fail(Object obj) {
						loaddialog.dismiss();
						praise.setSelected(false);
						toast.setText("赞失败");
						toast.show();
					}
				});
				excuteTask(task);
			}
		}
	}

	// 图文
	private void fillData() {

		// Needs data with a first Bean. Photos are appended after the placeholder, so the
		// placeholder is still at index 0 while changedata runs.
		if (atlasContentDto != null && atlasContentDto.getData() != null && atlasContentDto.getData().get(0) != null) {
			atlasContentImageDto = atlasContentDto.getData().get(0).getPhotosList();
			List<ReturnNewsDTO> newsDTOs = atlasContentDto.getData().get(0).getNewsList();
			if (atlasContentImageDto != null && !atlasContentImageDto.isEmpty()) {
				for (AtlasContentImageDto dto : atlasContentImageDto) {

					try {
						listViews.add(dto);
					} catch (Exception e) {
						e.printStackTrace();
						System.gc();
					}

				}
				changedata();
			}

			// When there are recommendations, their page goes after the last photo.
			if (newsDTOs != null && !newsDTOs.isEmpty()) {
				try {
					addAtlasContentRecommend(newsDTOs);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			try {
				// 移除默认占位图
				listViews.remove(0);
				// Setting the adapter again makes the pager rebuild from the changed list.
				viewPager.setAdapter(pageAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Type 1 lands on the last page, which is the recommendation page when one exists, for
			// a screen reached by going back.
			if (type == 0) {
				viewPager.setEnable(true);
				viewPager.setCurrentItem(0);
			} else if (type == 1) {
				viewPager.setEnable(false);
				viewPager.setCurrentItem(listViews.size() - 1);
			}

		}
	}

	/**
	 * 图文推荐
	 * 
	 * @param newsDTOs
	 */
	private void addAtlasContentRecommend(List<ReturnNewsDTO> newsDTOs) {
		View view = LayoutInflater.from(this).inflate(R.layout.atlascontentrecommend, null);
		// 箭头
		arrowhead = (ImageView) view.findViewById(R.id.atlascontentrearrowhead);
		// The forward arrow is hidden when the current item is the last of its list.
		if (position == parentNewsDTOs.size() - 1) {
			if (arrowhead != null) {
				arrowhead.setVisibility(View.GONE);
			}
		}
		listViews.add(view);

		for (int index = 0; index < newsDTOs.size(); index++) {
			addView(view, index, newsDTOs);
		}
		// The arrow sends the same FLUSH as a fling past the last page.
		arrowhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(FLUSH);
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// These tags are set by addView: R.id.image holds the item index and R.id.title holds
			// the whole list.
			Integer index = (Integer) v.getTag(R.id.image);
			List<ReturnNewsDTO> newsObject = (List<ReturnNewsDTO>) v.getTag(R.id.title);
			// Saves the image-list index so onActivityResult can restore it. This screen stays
			// open underneath (isclose false), and the image list is passed along.
			cachePosition = imagePosition;

			ShowAtlasContentActivity(AtlasContentActivity.this, imagePosition, imageParentNewsDTOs, false, 0, AtlasType.Recommend, index, newsObject);
		}

	};

	/**
	 * Adds recommendation item index to one of four fixed slots; indexes above 3 are inflated
	 * but not attached.
	 */
	private void addView(View v, int index, List<ReturnNewsDTO> newsdto) {

		ReturnNewsDTO dto = newsdto.get(index);

		View view = LayoutInflater.from(this).inflate(R.layout.atlascontentrecommenditem, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		if (dm != null) {
			// Thumbnails are square, half the screen width minus 16 pixels. Example: a 1080-pixel
			// screen gives 524 by 524.
			int width = dm.widthPixels / 2 - 16;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			image.setLayoutParams(params);
		}
		TextView title = (TextView) view.findViewById(R.id.title);
		if (index == 0) {
			LinearLayout view1 = (LinearLayout) v.findViewById(R.id.layout_t1);
			view1.addView(view);
			view1.setTag(R.id.image, index);
			view1.setTag(R.id.title, newsdto);
			view1.setOnClickListener(clickListener);
		} else if (index == 1) {
			LinearLayout view1 = (LinearLayout) v.findViewById(R.id.layout_t2);
			view1.setTag(R.id.image, index);
			view1.setTag(R.id.title, newsdto);
			view1.setOnClickListener(clickListener);
			view1.addView(view);
		} else if (index == 2) {
			LinearLayout view1 = (LinearLayout) v.findViewById(R.id.layout_t3);
			view1.setTag(R.id.image, index);
			view1.setTag(R.id.title, newsdto);
			view1.setOnClickListener(clickListener);
			view1.addView(view);
		} else if (index == 3) {
			LinearLayout view1 = (LinearLayout) v.findViewById(R.id.layout_t4);
			view1.setTag(R.id.image, index);
			view1.setTag(R.id.title, newsdto);
			view1.setOnClickListener(clickListener);
			view1.addView(view);
		}

		// 推荐数量不足时用不可见的占位项填充
		if (newsdto.size() <= 1 || (newsdto.size() <= 2 && index == 1)) {
			View view2 = LayoutInflater.from(this).inflate(R.layout.atlascontentrecommenditem, null);
			ImageView image2 = (ImageView) view2.findViewById(R.id.image);
			TextView title2 = (TextView) view2.findViewById(R.id.title);
			if (dm != null) {
				int width = dm.widthPixels / 2 - 16;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				image2.setLayoutParams(params);
			}
			// With one or two recommendations, one invisible copy goes into the fourth slot so the
			// layout keeps its size. Example: with two items it is added when index 1 is placed;
			// with one item it is added at index 0.
			LinearLayout view1 = (LinearLayout) v.findViewById(R.id.layout_t4);
			view1.addView(view2);
			title2.setText(dto.getTitle());
			title2.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.INVISIBLE);
		}
		ImageLoader.load(this, image, dto.getNewsPhotoURL(), R.drawable.default_news_photo);
		title.setText(dto.getTitle());
	}

	class LoadingNetData extends BaseTask {
		@Override
		public void doTask() throws JHException {
			try {
				// Three sources, in order: content already held by newsDTO, then the network,
				// whose photos are also stored for offline use, then the stored photos when
				// offline.
				if (newsDTO.getContentDto() != null) {
					atlasContentDto = newsDTO.getContentDto();
				} else {
					if (NetworkUtils.isNetworkAvailable(AtlasContentActivity.this)) {
						atlasContentDto = HttpRequestUtil.getRecommendRead(newsDTO.getNewsId());
						if (atlasContentDto != null && atlasContentDto.getData() != null && !atlasContentDto.getData().isEmpty()) {
							PartListDBHelper.getInstance().insertAtlasToNews(newsDTO, atlasContentDto.getData().get(0).getPhotosList());
						}
					} else {

						// The offline result has only a photos list and no recommendations, so no
						// recommendation page is added.
						List<AtlasContentImageDto> newsDTOs = PartListDBHelper.getInstance().getAtlasList(newsDTO);
						if (newsDTOs != null && !newsDTOs.isEmpty()) {
							atlasContentDto = new AtlasContentDto();
							atlasContentDto.setIsSuccess(true);
							AtlasContentDto.Bean bean = new AtlasContentDto().new Bean();
							bean.setPhotosList(newsDTOs);
							List<AtlasContentDto.Bean> beans = new ArrayList<AtlasContentDto.Bean>();
							beans.add(bean);
							atlasContentDto.setData(beans);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Wrapping lets BaseTask call fail, which only closes the progress dialog.
				throw new JHException(e);
			}
		}
		@Override
		public void success() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (atlasContentDto != null && atlasContentDto.getData() != null && !atlasContentDto.getData().isEmpty()) {
				// Keeping the content on newsDTO lets a later visit to the same dto skip the load.
				newsDTO.setContentDto(atlasContentDto);
				fillData();
			} else if (atlasContentDto != null && !TextUtils.isEmpty(atlasContentDto.getMessage())) {
				String message = atlasContentDto.getMessage();
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(AtlasContentActivity.this, message, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(AtlasContentActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}

		}
		@Override
		public void fail(JHException e) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	}

	private void getComments() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Reloads the first page of comments and shows the updated count when done; nothing
			// happens offline.
			newsDTO.queryRefreshNewsCommentList(this, 1, new Runnable() {
				@Override
				public void run() {
					commentinfo.setText(newsDTO.getCommentCount() + "条评论");
				}
			});
		}
	}
}
