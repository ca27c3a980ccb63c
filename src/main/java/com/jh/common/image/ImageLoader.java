/*
 * Loads images from URLs into ImageViews. It checks two in-memory bitmap caches first; otherwise
 * it downloads on a background thread pool and posts the result to the main thread. load1 records
 * the URL and requested size as view tags, and displayImage tries the caches. On a miss,
 * getBitmapNet shows a placeholder and queues a PhotosLoader, which downloads, decodes and caches
 * the bitmap, then hands it to a BitmapDisplayer. A shared set of in-flight URLs stops one URL
 * from downloading twice at once; views asking for such a URL are parked in cacheList and reloaded
 * by iteratorCache when a download finishes. Every display step compares against the view's plain
 * tag, the URL it currently wants, so a reused view does not show a stale picture.
 */
package com.jh.common.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jh.app.util.ImageFactory;
import com.jh.app.util.ImageFactory.BitmapInfo;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.FileCacheDB;
import com.jh.common.cache.SaveToLocalSync;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.test.R;
import com.jh.util.GUID;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示图片的工具类，主要处理的是图片和内存的管理 封装了图片模块，对外提供方法
 * 
 */
public class ImageLoader {
	/**
	 * A single listener shared by all loads: success is called just before the bitmap is set, and
	 * fail just after the placeholder is set.
	 */
	public static interface LoadResult {
		void success(String url, ImageView view);

		void fail(String url, ImageView view);
	}

	private static final int POOLNUM = 5;
	private static final int WAIT_TIME_SHORT = 30 * 1000;
	private static final int WAIT_TIME_LONG = 60 * 1000;

	/**
	 * A size of -1 means no size was requested: getNewSize replaces any value of 0 or less with
	 * the screen dimension, and getMemoryCache treats it as not positive.
	 */
	public static final int MAXVALUE = -1;

	private static ImageLoader mInstance;

	/**
	 * Lazily creates one shared loader; only the context passed on the first call is kept.
	 */
	public static ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader(context);
		}
		return mInstance;
	}

	/**
	 * 不指定宽高加载图片
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 * @param defaultImageId
	 */
	public static void load(Context context, ImageView imageView, String url,
			int defaultImageId) {
		// With -1 for both sizes the image is decoded to fit the screen.
		load(context, imageView, url, defaultImageId, MAXVALUE, MAXVALUE);
	}

	/**
	 * 按控件当前的宽高加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param defaultImageId
	 */
	public void load1(ImageView imageView, String url, int defaultImageId) {
		// A view reports 0 for its size before layout, so both sizes must be positive to be used;
		// otherwise the screen size applies.
		if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
			load1(imageView, url, defaultImageId, imageView.getWidth(),
					imageView.getHeight());
		} else {
			load1(imageView, url, defaultImageId, MAXVALUE, MAXVALUE);
		}
	}

	/**
	 * 动态设置请求图片的宽高
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 * @param defaultImageId
	 * @param width
	 * @param height
	 */
	public static void load(Context context, ImageView imageView, String url,
			int defaultImageId, int width, int height) {
		getInstance(context).load1(imageView, url, defaultImageId, width,
				height);
	}

	/**
	 * 动态设置请求图片的宽高
	 * 
	 * @param imageView
	 * @param url
	 * @param defaultImageId
	 * @param width
	 * @param height
	 */
	public void load1(ImageView imageView, String url, int defaultImageId,
			int width, int height) {
		// The plain tag holds the URL this view now wants; imageViewReused, BitmapDisplayer and
		// iteratorCache compare against it, so any older pending load for this view drops its
		// result.
		imageView.setTag(url);
		Log.i("url", url + "");
		// Size and placeholder are kept in keyed tags so reloadImage can repeat the request later
		// with the same arguments.
		imageView.setTag(R.id.imageload_height, height);
		imageView.setTag(R.id.imageload_width, width);
		imageView.setTag(R.id.imageload_defaultImage, defaultImageId);
		imageView.setTag(R.id.imageload_success, false);
		displayImage(url, imageView, defaultImageId, null, width, height);
	}

	public static boolean delete(Context context, String url) {
		ImageLoader loader = ImageLoader.getInstance(context);
		boolean flag = false;
		// Both memory caches may hold the URL, so both deletes run.
		if (loader.smallBitmapCache.delete(url)
				| loader.largeBitmapCache.delete(url)) {
			flag = true;
		}
		// fileCache.delete is evaluated first, so it runs even when neither memory cache held the
		// URL; true needs both a memory hit and a successful file delete.
		if (!loader.fileCache.delete(url) || !flag) {
			return false;
		}
		return true;
	}

	// Task for the queue
	private class PhotoToLoad {
		/**
		 * Pairs the URL with the view that asked for it; this URL stays fixed while the view's tag
		 * may change later.
		 */
		private String url;
		private ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	/**
	 * Registered with DownloadService in the constructor, so it hears about downloads from any
	 * caller, not only this loader.
	 */
	private GlobalDownLoadListener downloadListener = new GlobalDownLoadListener() {
		@Override
		public void success(final String srcUrl, final String saveLocation) {
			Log.i("success", srcUrl + "===" + saveLocation);
			// The database insert and the scan of parked views run on the loader's pool rather
			// than inside the listener call.
			loadBitmapService.execute(new Runnable() {
				
				@Override
				public void run() {
					FileCacheDB.getInstance(mContext).insertPic(mContext, srcUrl, saveLocation);
					downUrlMap.remove(srcUrl);
					// Passing null is fine because iteratorCache only uses the URL; matching
					// parked views are reloaded on the main thread.
					iteratorCache(srcUrl, null);
				}
			});
		}

		@Override
		public void failed(String srcUrl, Exception e) {
			// Clearing the URL lets the next request start a fresh download; parked views are not
			// reloaded here.
			downUrlMap.remove(srcUrl);
		}

		@Override
		public void setDownloadedSize(String url_or_Guid, float downloadedSize) {

		}

		@Override
		public void setDownAllSize(float downLoadAllSize) {

		}

		@Override
		public void setDownloadedSize(float downloadedSize) {

		}

		@Override
		public void setDownloadAllSize(String url_or_Guid, float allSize) {

		}

	};

	private ExecutorService loadBitmapService;
	private MemoryCache largeBitmapCache;
	private MemoryCache smallBitmapCache;
	private FileCache fileCache;
	/**
	 * URLs with a download in progress; the set is synchronized, and PhotosLoader also locks it so
	 * its check and add happen together.
	 */
	private Set<String> downUrlMap;
	private Context mContext;
	/**
	 * Views waiting for a URL; soft references let a parked view still be collected, and cleared
	 * entries are dropped during scans. Access is guarded by this loader's monitor.
	 */
	private LinkedList<SoftReference<ImageView>> cacheList = new LinkedList<SoftReference<ImageView>>();
	/**
	 * Bound to the main looper, so posted displays and reloads touch views on the UI thread.
	 */
	private Handler handler;
	private HardwareInfo hardwareInfo;
	private LoadResult loadResult;

	public ImageLoader(Context context) {
		mContext = context;
		fileCache = FileCache.getInstance(context);
		hardwareInfo = new HardwareInfo(context);
		// Two separate MemoryCache instances, each sized by MemoryCache to 1/32 of the maximum
		// heap, so together they may hold twice that.
		largeBitmapCache = MemoryCache.newInstance(context);
		smallBitmapCache = MemoryCache.newInstance(context);
		loadBitmapService = Executors.newCachedThreadPool();
		downUrlMap = Collections.synchronizedSet(new HashSet<String>());
		handler = new Handler(Looper.getMainLooper());
		DownloadService.getInstance().addGlobalListener(downloadListener);
	}

	private void stopLoading() {

	}

	/**
	 * 请求图片失败
	 * 
	 * @param imageView
	 */
	private void loadFailed(ImageView imageView, int defaultImageId, String url) {
		Log.e("loadFailed", "loadFailed==" + url);
		// A defaultImageId of 0 or less means no placeholder, so the view is cleared to
		// transparent.
		if (defaultImageId > 0) {
			imageView.setImageResource(defaultImageId);
		} else {
			imageView.setImageResource(android.R.color.transparent);
		}
		if (loadResult != null) {
			loadResult.fail(url, imageView);
		}
	}

	private void loadSuccess(ImageView imageView, Bitmap bitmap, String url) {
		if (loadResult != null) {
			loadResult.success(url, imageView);
		}
		// Sets the success tag that load1 reset to false for this request.
		imageView.setTag(R.id.imageload_success, true);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Runs the download and decode on the calling thread and only fills the cache. A bitmap
	 * decoded with inSampleSize 1 lands in largeBitmapCache even if the lookup checked the small
	 * one.
	 */
	public void preLoadImage(final String url, final int width, final int height) {
		MemoryCache memCache = getMemoryCache(width, height);
		Bitmap bitmap = memCache.get(url);
		if (bitmap == null) {
			BitmapInfo bmpInfo = getBitmap(url, width, height);
			if (bmpInfo != null) {
				saveBitmapToCache(bmpInfo, url, width, height);
			}
		}
	}

	/**
	 * For an empty string, failure is shown only while the view's tag equals it ignoring case; a
	 * null URL always fails.
	 */
	public void displayImage(String url, ImageView imageView,
			int defaultImageId, Runnable action, int width, int height) {
		// 如果图片URL为空
		if (TextUtils.isEmpty(url)) {
			// 如果URL为null，或者记录的URL与当前URL一致
			if (url == null || url.equalsIgnoreCase((String) imageView.getTag())) {
				loadFailed(imageView, defaultImageId, url);
			}
		} else {
			// 缓存中有图片
			Bitmap bitmap = getCacheBitmap(url, width, height);
			if (bitmap != null) {
				Log.i("hasbitmap", url + "");
				loadSuccess(imageView, bitmap, url);
			} else {
				getBitmapNet(url, imageView, defaultImageId, action, width,
						height);
			}
		}
	}

	protected void getBitmapNet(String url, ImageView imageView,
			int defaultImageId, Runnable action, int width, int height) {
		// The placeholder is shown right away, and the real bitmap replaces it when the background
		// task finishes; a LoadResult hears fail only if that task fails.
		imageView.setImageResource(defaultImageId > 0 ? defaultImageId : android.R.color.transparent);
		queuePhoto(url, imageView, defaultImageId, action, width, height);
	}

	private void queuePhoto(String url, ImageView imageView,
			int defaultImageId, Runnable action, int width, int height) {
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		loadBitmapService.execute(new PhotosLoader(p, defaultImageId, action,
				width, height));
	}

	/**
	 * Example: width -1 and height 200 on a 1080x1920 screen give {1080, 200}.
	 */
	private int[] getNewSize(int width, int height) {
		int[] newSize = new int[] { width, height };
		if (width <= 0) {
			newSize[0] = hardwareInfo.getScreenWidth();// 默认设置和屏幕一致的宽度
		}
		if (height <= 0) {
			newSize[1] = hardwareInfo.getScreenHeight();// 默认设置和屏幕一致的高度
		}
		return newSize;
	}

	private BitmapInfo getFileBitmap(String filePath, int width, int height) {
		int newSize[] = getNewSize(width, height);// 获取实际适合的大小
		width = newSize[0];
		height = newSize[1];
		// ImageFactory receives height before width.
		BitmapInfo bmpInfo = ImageFactory.getFileBitmapInfo(filePath, height,
				width, mContext);
		final int degree = ImageProcessor.readPictureDegree(filePath);// 处理旋转角度问题
		// bmpInfo不为空，而且宽高超过1.5倍以上，或者 旋转角度不为0
		if (bmpInfo != null
				&& ((bmpInfo.getBitmap().getWidth() > width * 1.5 && bmpInfo
						.getBitmap().getHeight() > height * 1.5) || degree != 0)) {
			// Zooming happens only when the decode exceeds 1.5 times the target in both
			// dimensions, or the file has a rotation. For a 400x300 target, a 700x500 decode is
			// zoomed (700>600 and 500>450), while 700x400 is kept. The original is recycled once
			// the copy exists.
			Bitmap bmp = ImageProcessor.zoomImage(bmpInfo.getBitmap(), width,
					height, degree);
			bmpInfo.getBitmap().recycle();
			bmpInfo.setBitmap(bmp);
		}
		return bmpInfo;
	}

	private MemoryCache getMemoryCache(int width, int height) {
		// The value 3 only has to differ from 1, so the size checks alone choose the cache.
		return getMemoryCache(3, width, height);
	}

	/**
	 * 为了区分大图和小图，压缩比为1为大图，其他为小图
	 * 
	 * @param inSampleSize
	 * @param width
	 * @param height
	 * @return
	 */
	private MemoryCache getMemoryCache(int inSampleSize, int width, int height) {
		// A positive dimension smaller than the screen's picks the small cache; covering the
		// screen in every positive dimension, or having none, picks the large one. On a 1080x1920
		// screen, 1080x300 goes small and 1080x-1 goes large.
		if (inSampleSize == 1) {
			return largeBitmapCache;
		} else if (width > 0) {
			if (height > 0) {
				if (width >= hardwareInfo.getScreenWidth()
						&& height >= hardwareInfo.getScreenHeight()) {
					return largeBitmapCache;
				} else {
					return smallBitmapCache;
				}
			} else if (width >= hardwareInfo.getScreenWidth()) {
				return largeBitmapCache;
			} else {
				return smallBitmapCache;
			}
		} else if (height > 0) {
			if (height >= hardwareInfo.getScreenHeight()) {
				return largeBitmapCache;
			} else {
				return smallBitmapCache;
			}
		} else {
			return largeBitmapCache;
		}
	}

	/**
	 * Downloads the URL to a new local file, then decodes it scaled; returns null when no path
	 * comes back or anything is thrown.
	 */
	private BitmapInfo getBitmap(String url, int width, int height) {
		try {
			BitmapInfo bmpInfo = null;
			// A GUID after the timestamp, so two downloads never share a file name.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String fileName = sdf2.format(new Date()) + GUID.getGUID() + ".jpg";
			SaveToLocalSync saveToLocalSync = new SaveToLocalSync(url,
					fileName, mContext);
			String filePath = saveToLocalSync.getFile();
			if (!TextUtils.isEmpty(filePath)) {
				Log.i("filePath", filePath);
				bmpInfo = getFileBitmap(filePath, width, height);
			}
			return bmpInfo;
		} catch (Throwable ex) {
			ex.printStackTrace();
			// On OutOfMemoryError both memory caches are emptied to free heap, and the call still
			// returns null.
			if (ex instanceof OutOfMemoryError) {
				// 抛异常之后，释放掉缓存中的图片
				largeBitmapCache.clear();
				smallBitmapCache.clear();
			}
		}
		return null;
	}

	private Bitmap getCacheBitmap(String url, int width, int height) {
		// 先在对应尺寸的缓存中查找
		MemoryCache memCache = getMemoryCache(width, height);
		Bitmap bitmap = memCache.get(url);

		// 如果取出图片为空或者图片已回收，则只在大图缓存中查找
		if (bitmap == null || bitmap.isRecycled()) {
			// 如果内存中没有Bitmap，从大图中获取一次
			bitmap = largeBitmapCache.get(url);
			// 创建的图片大于当前视图的显示范围只能加载大图中使用
			if (bitmap == null || bitmap.getWidth() > width
					|| bitmap.getHeight() > height || bitmap.isRecycled()) {
				// The large-cache fallback is accepted only if it fits within width and height;
				// with a size of -1 every fallback is rejected, because any bitmap is wider or
				// taller than -1.
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * Synchronized, like every method touching cacheList, since pool threads and the main thread
	 * both modify it.
	 */
	public synchronized void addImage(final ImageView imageView) {
		// 因为同一个试图有可能重复请求，所以需要给他做去重处理
		removeImage(imageView);
		cacheList.add(new SoftReference<ImageView>(imageView));
	}

	@SuppressLint("NewApi")
	private synchronized void removeImage(ImageView imageView) {
		// Cleared references stay in the list here; iteratorCache and clearTmpImageView drop them.
		Iterator<SoftReference<ImageView>> iterator = cacheList.iterator();
		Log.i("size", "cacheList===" + cacheList.size());
		while (iterator != null && iterator.hasNext()) {
			SoftReference<ImageView> reference = iterator.next();
			if (reference != null) {
				ImageView view = reference.get();
				// 这里不需要判断TAG，只需要判断是否是同一个View就可以了
				if (view == imageView) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 记录需要刷新的View，重新刷新
	 * 
	 * @param url
	 * @param bmp
	 */
	public synchronized void iteratorCache(String url, Bitmap bmp) {
		// Only views whose tag still equals the URL are unparked; views that now want another URL
		// stay in the list.
		if (!TextUtils.isEmpty(url)) {
			Iterator<SoftReference<ImageView>> iterator = cacheList.iterator();
			Log.i("size", "cacheList===" + cacheList.size());
			while (iterator != null && iterator.hasNext()) {
				SoftReference<ImageView> reference = iterator.next();
				if (reference != null) {
					final ImageView view = reference.get();
					if (view == null) {
						iterator.remove();
					} else {
						if (view.getTag() != null
								&& url.equalsIgnoreCase((String) view.getTag())) {
							iterator.remove();
							Log.i("reload", "reload===" + url);
							// reloadImage reruns displayImage from the tags, which either finds
							// the bitmap in memory or queues another load.
							handler.post(new ReloadRunnable(view));
						}
					}
				}
			}
		}
	}
	
	/**
	 * One listener for the whole shared loader; a later call replaces it for all views.
	 */
	public void setLoadResult(LoadResult loadResult){
		this.loadResult = loadResult;
	}

	/**
	 * Rereads the view's tags when it runs, so it loads whatever URL the view wants by then.
	 */
	private class ReloadRunnable implements Runnable {
		private ImageView imageView;

		public ReloadRunnable(ImageView view) {
			imageView = view;
		}

		@Override
		public void run() {
			Log.e("ReloadRunnable", "ReloadRunnable");
			reloadImage(imageView);
		}
	}

	// 任务队列
	class PhotosLoader implements Runnable {

		private PhotoToLoad photoToLoad;
		private int defaultImageId;
		private Runnable completeAction;
		private int width;
		private int height;

		PhotosLoader(PhotoToLoad photoToLoad, int defaultImageId,
				Runnable completeAction, int width, int height) {
			this.photoToLoad = photoToLoad;
			this.defaultImageId = defaultImageId;
			this.completeAction = completeAction;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			// The cache is checked before and again after claiming the URL under the set's lock,
			// so a bitmap saved by another task in between is used without downloading. If another
			// task already owns the URL, this view is parked and the task ends.
			try {
				// 二次校验
				Bitmap bCache = getCacheBitmap(photoToLoad.url, width, height);
				if (bCache == null) {
					// 控制是否并发下载一张图片，synchronized不需要手动释放锁
					synchronized (downUrlMap) {
						if (downUrlMap.contains(photoToLoad.url)) {
							addImage(photoToLoad.imageView);
							return;
						} else {
							downUrlMap.add(photoToLoad.url);
						}
						// 新校验一次
						bCache = getCacheBitmap(photoToLoad.url, width, height);
					}
					if (bCache == null) {
						BitmapInfo info = getBitmap(photoToLoad.url, width,
								height);
						if (info != null) {
							bCache = info.getBitmap();
							// 存入内存缓存
							saveBitmapToCache(info, photoToLoad.url, width,
									height);
							// Released only after the bitmap is cached, so a later task gets a
							// cache hit instead of a second download.
							downUrlMap.remove(photoToLoad.url);
						} else {
							// 持续追踪View所在界面的状态
							addImage(photoToLoad.imageView);
							// A null bitmap makes BitmapDisplayer show the placeholder and report
							// fail.
							handler.post(new BitmapDisplayer(null, photoToLoad,
									defaultImageId, completeAction));
						}
					}
				}

				if (bCache != null) {
					// Wakes views parked on this URL; they reload from the memory cache just
					// filled.
					iteratorCache(photoToLoad.url, bCache);
					BitmapDisplayer bd = new BitmapDisplayer(bCache,
							photoToLoad, defaultImageId, completeAction);
					// 更新的操作放在UI线程中
					handler.post(bd);
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	private void saveBitmapToCache(BitmapInfo info, String uri, int width,
			int height) {
		if (info != null && info.getBitmap() != null) {
			// Decodes with inSampleSize 1 always go to largeBitmapCache; otherwise the requested
			// size decides.
			getMemoryCache(info.getInSampleSize(), width, height).put(uri,
					info.getBitmap());
		}
	}

	private void reloadImage(final ImageView view) {
		// Relies on the keyed tags set by load1; the casts unbox them into the int arguments.
		displayImage((String) view.getTag(), view,
				(Integer) view.getTag(R.id.imageload_defaultImage), null,
				(Integer) view.getTag(R.id.imageload_width),
				(Integer) view.getTag(R.id.imageload_height));
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		private Bitmap bitmap;
		private PhotoToLoad photoToLoad;
		private int defaultImageId;
		private Runnable action;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p, int defaultImageId,
				Runnable action) {
			bitmap = b;
			photoToLoad = p;
			this.defaultImageId = defaultImageId;
			this.action = action;
		}

		/**
		 * On the main thread: if the view now wants another URL nothing is drawn, but the
		 * completion action still runs. A recycled bitmap or tag mismatch posts a reload instead
		 * of drawing.
		 */
		public void run() {
			if (imageViewReused(photoToLoad)) {
				if (action != null) {
					photoToLoad.imageView.post(action);
				}
				return;
			}
			if (bitmap != null) {
				// 控件对应的Tag集
				if (!TextUtils.isEmpty((String) photoToLoad.imageView.getTag())) {
					if (photoToLoad.url.equalsIgnoreCase((String) photoToLoad.imageView
							.getTag()) && !bitmap.isRecycled()) {
						loadSuccess(photoToLoad.imageView, bitmap,
								photoToLoad.url);
					} else {// 加载混乱了，
						handler.post(new ReloadRunnable(photoToLoad.imageView));
					}
				}
			} else {
				loadFailed(photoToLoad.imageView, defaultImageId, photoToLoad.url);
			}
			if (action != null) {
				photoToLoad.imageView.post(action);
			}
		}
	}

	boolean imageViewReused(PhotoToLoad photoToLoad) {
		// Case-sensitive, unlike the other tag checks; a null tag counts as reused.
		String tag = (String) photoToLoad.imageView.getTag();
		if (tag == null || !tag.equals(photoToLoad.url))
			return true;
		return false;
	}

	public void clearCache() {
		// Clears only the file cache; memory caches are left as they are.
		fileCache.clear();
	}

	public void clearLoad() {
		largeBitmapCache.clear();
		smallBitmapCache.clear();
	}

	/**
	 * Drops parked views of the given activity, or with no context, so later downloads no longer
	 * reload them; cleared references are dropped too.
	 */
	public synchronized void clearTmpImageView(Activity activity) {
		Iterator<SoftReference<ImageView>> iterator = cacheList.iterator();
		Log.i("size", "cacheList===" + cacheList.size());
		while (iterator != null && iterator.hasNext()) {
			SoftReference<ImageView> reference = iterator.next();
			if (reference != null) {
				ImageView view = reference.get();
				if (view == null) {
					iterator.remove();
					continue;
				}
				// 这里需要判断Context，因为存在多个Activity
				if (view.getContext() == null
						|| activity == view.getContext()) {
					Log.i("clearTmpImageView", "cacheList===");
					iterator.remove();
				}
			}
		}

	}
}
