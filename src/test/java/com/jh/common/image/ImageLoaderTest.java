/*
 * Drives ImageLoader.load against the stub file server and checks what each ImageView shows: first
 * a GradientDrawable placeholder, then the decoded bitmap with the imageload_success tag set. A
 * static Recorder registered as a global download listener logs every downloaded URL. count then
 * tells how often a URL really went over the network, which shows whether a load was served from
 * cache. waitFor idles the main looper between polls so posted results reach the views;
 * FileTransferTest uses it too.
 */
package com.jh.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.common.cache.FileCacheDB;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
	private static final String FILES = "http://127.0.0.1:18080/files/";
	private static final int PLACEHOLDER = R.drawable.image_placeholder;
	/**
	 * Static because Recorder stays registered on the singleton service across tests. Each
	 * counting test uses its own URL, so entries from other tests do not skew count.
	 */
	private static final List<String> downloads = new CopyOnWriteArrayList<String>();
	private static final Recorder RECORDER = new Recorder();
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServers.start();
		DownloadService.getInstance().addGlobalListener(RECORDER);
	}

	@Test
	public void loadShowsPlaceholderThenDownloadedImageAndKeepsIt() throws Exception {
		String url = FILES + "red.png";
		ImageView view = load(url, 100, 100);
		// Right after load, before any download finishes, the view holds the placeholder.
		assertTrue(view.getDrawable() instanceof GradientDrawable);
		// Waits on both the view tag and the FileCacheDB row because the assertions below read
		// each.
		waitFor(() -> loaded(view) && FileCacheDB.getInstance(context).getPic(url) != null);
		assertEquals(Color.RED, bitmap(view).getPixel(0, 0));
		assertTrue(new File(FileCacheDB.getInstance(context).getPic(url)).isFile());
		assertEquals(1, count(url));

		// A second load of the same URL is served from memory: it gets the same Bitmap object and
		// there is still only one download.
		ImageView second = load(url, 100, 100);
		assertSame(bitmap(view), bitmap(second));
		assertEquals(1, count(url));

		// An empty URL leaves the placeholder in place.
		assertTrue(load("", 100, 100).getDrawable() instanceof GradientDrawable);

		// After delete, the next load must download again, raising the count to 2.
		assertTrue(ImageLoader.delete(context, url));
		ImageView third = load(url, 100, 100);
		waitFor(() -> loaded(third));
		assertEquals(2, count(url));
	}

	@Test
	public void largeCacheServesOnlyViewsAtLeastItsSize() throws Exception {
		String url = FILES + "green.png";
		ImageView full = load(url, 100, 100);
		waitFor(() -> loaded(full) && FileCacheDB.getInstance(context).getPic(url) != null);
		assertEquals(64, bitmap(full).getWidth());

		// The cached 64-wide bitmap is larger than a 32x32 view needs, so it is not shown at once.
		// The view stays unloaded until a 32-wide copy is decoded, and no second download happens.
		ImageView small = load(url, 32, 32);
		assertFalse(loaded(small));
		waitFor(() -> loaded(small));
		assertEquals(32, bitmap(small).getWidth());
		assertEquals(1, count(url));

		// After delete, even a 100x100 view that the earlier bitmap would fit is not loaded
		// synchronously.
		assertTrue(ImageLoader.delete(context, url));
		ImageView again = load(url, 100, 100);
		assertFalse(loaded(again));
		waitFor(() -> loaded(again));
	}

	@Test
	public void loadResultHearsEachLoadsOutcomeOnce() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<String>();
		ImageLoader loader = ImageLoader.getInstance(context);
		loader.setLoadResult(new ImageLoader.LoadResult() {
			public void success(String url, ImageView view) {
				heard.add("success " + url);
			}

			public void fail(String url, ImageView view) {
				heard.add("fail " + url);
			}
		});
		// The listener sits on the shared singleton loader, so finally clears it so that later
		// tests do not report into this list.
		try {
			// The query suffix makes this URL differ from the plain blue.png one used in the
			// viewer test.
			String url = FILES + "blue.png?result";
			ImageView view = load(url, 100, 100);
			waitFor(() -> loaded(view));
			load(FILES + "missing.png", 100, 100);
			// missing.png has no file on the server, so its load ends in fail. Exactly one success
			// and then one fail are expected, in load order.
			waitFor(() -> heard.size() >= 2);
			assertEquals(Arrays.asList("success " + url, "fail " + FILES + "missing.png"), heard);
		} finally {
			loader.setLoadResult(null);
		}
	}

	@Test
	public void viewerPagesThroughPathsFromTheGivenOne() throws Exception {
		File local = new File(context.getCacheDir(), "blue.png");
		// A local copy lets one viewer page show a file path instead of a URL.
		Files.copy(new File("stubs/server/data/blue.png").toPath(), local.toPath());
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts at index 1, the local path, so the pager must open on its second page.
		ImageShowActivity.startViewPic(caller, Arrays.asList(FILES + "blue.png", local.getPath()), 1);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		// Pages are matched by their tag, which holds the path each one shows, because pager child
		// order may differ from page order.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView view = (ImageView) pager.getChildAt(i);
				if (local.getPath().equals(view.getTag()) && loaded(view)) {
					return bitmap(view).getPixel(0, 0) == Color.BLUE;
				}
			}
			return false;
		});
	}

	@Test
	public void memoryCacheTrimsOldestWhenOverLimit() {
		// With a 1000-byte limit, each 10x10 ARGB bitmap takes 400 bytes. The third put brings the
		// total to 1200, over the limit, so the oldest entry a is dropped, leaving 800.
		MemoryCache cache = MemoryCache.newInstance(context);
		try {
			cache.setLimit(1000);
			for (String id : new String[] { "a", "b", "c" }) {
				cache.put(id, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
			}
			assertNull(cache.get("a"));
			assertEquals(800, cache.getMemoryCacheSize());
			assertTrue(cache.delete("b"));
			assertNull(cache.get("b"));
		} finally {
			cache.setLimit(Runtime.getRuntime().maxMemory() / 32);
		}
	}

	private ImageView load(String url, int width, int height) {
		ImageView view = new ImageView(context);
		ImageLoader.load(context, view, url, PLACEHOLDER, width, height);
		return view;
	}

	/**
	 * True only once the loader has set the imageload_success tag to TRUE; a missing tag reads as
	 * false.
	 */
	private static boolean loaded(ImageView view) {
		return Boolean.TRUE.equals(view.getTag(R.id.imageload_success));
	}

	/**
	 * Throws ClassCastException while the view still shows the placeholder, so call it only after
	 * loaded.
	 */
	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int count(String url) {
		int n = 0;
		for (String u : downloads) {
			n += u.equals(url) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, idling the main looper before each check so that
	 * posted callbacks run first.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Logs the URL of every successful download into downloads; all other callbacks are ignored.
	 */
	private static class Recorder implements GlobalDownLoadListener {
		public void success(String url, String path) {
			downloads.add(url);
		}

		public void failed(String url, Exception e) {
		}

		public void setDownloadedSize(float size) {
		}

		public void setDownAllSize(float size) {
		}

		public void setDownloadedSize(String url, float size) {
		}

		public void setDownloadAllSize(String url, float size) {
		}
	}
}
