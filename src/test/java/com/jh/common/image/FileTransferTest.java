/*
 * Each test records listener callbacks as strings, adding " on main" when success arrives on the
 * main looper. setUp registers a global listener that logs to a static list shared by every test.
 * Checks on that list therefore look for an entry, or at the last one, rather than at exact
 * contents. One test covers an async download and a failing sync download; the other round-trips
 * bytes through an upload and a download of the returned URL.
 */
package com.jh.common.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.HttpStub;
import stubserver.StubServers;

/** DownloadService and UpLoadService against the file server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	/**
	 * Static because GLOBAL stays registered with the singleton DownloadService across tests, and
	 * setUp adds the same instance each time.
	 */
	private static final List<String> global = new CopyOnWriteArrayList<String>();
	private static final Listener GLOBAL = new Listener(global);
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

	@Before
	public void setUp() {
		StubServers.start();
		DownloadService.getInstance().addGlobalListener(GLOBAL);
	}

	@Test
	public void downloadSavesTheFileAndTellsItsListener() throws Exception {
		byte[] data = "some bytes".getBytes("UTF-8");
		HttpStub.putFile("t.bin", data);
		String url = "http://127.0.0.1:18080//files/t.bin";
		File file = new File(dir, "sub/t.bin");
		DownloadService.getInstance().executeDownloadTask(url, file.getPath(), new Listener(events));
		// Waits for the async download's first callback, idling the main looper so a main-thread
		// delivery can arrive.
		ImageLoaderTest.waitFor(() -> !events.isEmpty());
		assertEquals("success " + url + " " + file.getPath() + " on main", events.get(0));
		assertTrue(global.contains("success " + url + " " + file.getPath()));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		try {
			// A missing server file must throw, report failed to global listeners and leave no
			// file at the target path.
			DownloadService.getInstance().syncAdvanceTask(url + ".none", file.getPath());
			fail();
		} catch (Exception expected) {
			assertEquals("failed " + url + ".none", global.get(global.size() - 1));
			assertTrue(!file.exists());
		}
	}

	@Test
	public void uploadAnswersAUrlThatDownloadsTheSameBytes() throws Exception {
		File file = new File(dir, "voice.amr");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		UpLoadService.getInstance().syncRetryUploadTask(file.getPath(), "voice.amr", "g1", new Listener(events));
		// Upload success reads "success SRC URL", so the third word is the URL the server
		// returned.
		String url = events.get(0).split(" ")[2];
		File copy = new File(dir, "copy.amr");
		DownloadService.getInstance().syncAdvanceTask(url, copy.getPath());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));

		// Uploading a missing file must report failed through the listener instead of throwing.
		UpLoadService.getInstance().syncRetryUploadTask(dir + "/none", "none", "g2", new Listener(events));
		assertTrue(events.get(1).startsWith("failed " + dir + "/none"));
	}

	/**
	 * One listener type serves both services. Only success and failed record anything; progress
	 * callbacks are ignored.
	 */
	private static class Listener implements GlobalDownLoadListener, UploadListener {
		private List<String> events;

		Listener(List<String> events) {
			this.events = events;
		}

		public void success(String src, String result) {
			events.add("success " + src + " " + result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
		}

		public void failed(String src, Exception e) {
			events.add("failed " + src);
		}

		public void setDownloadedSize(float size) {
		}

		public void setDownAllSize(float size) {
		}

		public void setDownloadedSize(String url, float size) {
		}

		public void setDownloadAllSize(String url, float size) {
		}

		public void setUploadedSize(float size) {
		}

		public void setUpAllSize(float size) {
		}
	}
}
