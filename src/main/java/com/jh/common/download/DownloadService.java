/*
 * The framework's download service: fetches a URL to a file over HTTP and
 * tells the given listener (on the main thread) and every global listener (on the worker).
 */
package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every download, whether synchronous or on the pool, goes through download(). It tells the global
 * listeners on the downloading thread and tells the caller's listener last.
 */
public class DownloadService {
	private static final int TIMEOUT = 30 * 1000;
	private static DownloadService instance = new DownloadService();
	/**
	 * Copy-on-write, so listeners can be added while a download is copying the list.
	 */
	private List<GlobalDownLoadListener> globalListeners = new CopyOnWriteArrayList<GlobalDownLoadListener>();
	/**
	 * Cached pool: each download gets a thread at once and never waits behind another.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Handler handler = new Handler(Looper.getMainLooper());

	public static DownloadService getInstance() {
		return instance;
	}

	public void addGlobalListener(GlobalDownLoadListener listener) {
		if (!globalListeners.contains(listener)) {
			globalListeners.add(listener);
		}
	}

	/** Downloads now, on the calling thread; throws if the download fails. */
	public void syncAdvanceTask(String url, String savePath) throws Exception {
		// There is no caller listener here; only the global listeners hear of this download, on
		// the calling thread.
		download(url, savePath, null);
	}

	/** Downloads on a worker thread; the listener hears the outcome on the main thread. */
	public void executeDownloadTask(final String url, final String savePath,
			final DownloadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Errors stop here, after the listener has already been told failed; nothing
					// reaches the caller.
					download(url, savePath, listener == null ? null : onMainThread(listener));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Passes each call on to listener on the main thread, where the callers' listeners touch views. */
	private DownloadListener onMainThread(final DownloadListener listener) {
		// Each callback is posted on its own, and the main looper runs them in the order
		// download() made them.
		return new DownloadListener() {
			@Override
			public void setDownloadedSize(final float downloadedSize) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.setDownloadedSize(downloadedSize);
					}
				});
			}

			@Override
			public void setDownAllSize(final float downLoadAllSize) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.setDownAllSize(downLoadAllSize);
					}
				});
			}

			@Override
			public void success(final String srcUrl, final String saveLocation) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.success(srcUrl, saveLocation);
					}
				});
			}

			@Override
			public void failed(final String srcUrl, final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.failed(srcUrl, e);
					}
				});
			}
		};
	}

	private void download(String url, String savePath, DownloadListener listener)
			throws Exception {
		// A snapshot: a global listener added during this download is not told about it.
		List<DownloadListener> listeners = new ArrayList<DownloadListener>(globalListeners);
		if (listener != null) {
			listeners.add(listener);
		}
		File file = new File(savePath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 answer, such as a 404, is handled like a network error: the catch
				// below deletes any file and reports the failure.
				throw new Exception("download " + url + ": HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length, so listeners can receive
			// -1 as the total size.
			float allSize = conn.getContentLength();
			for (DownloadListener l : listeners) {
				l.setDownAllSize(allSize);
				if (l instanceof GlobalDownLoadListener) {
					((GlobalDownLoadListener) l).setDownloadAllSize(url, allSize);
				}
			}
			// savePath must name a folder; otherwise getParentFile is null and the download is
			// reported as failed.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			float size = 0;
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					size += n;
				}
			} finally {
				out.close();
				in.close();
			}
			// Progress is reported only once, as the full byte count, after the copy ends.
			for (DownloadListener l : listeners) {
				l.setDownloadedSize(size);
				if (l instanceof GlobalDownLoadListener) {
					((GlobalDownLoadListener) l).setDownloadedSize(url, size);
				}
			}
		} catch (Exception e) {
			// A half-written file is removed, so that SaveToLocalSync's isFile check does not
			// accept a partial download.
			if (file.isFile()) {
				file.delete();
			}
			for (DownloadListener l : listeners) {
				l.failed(url, e);
			}
			throw e;
		}
		// success is sent only after the streams are closed and the file is complete. It sits
		// outside the try, so an exception thrown by a listener here is not reported as failed.
		for (DownloadListener l : listeners) {
			l.success(url, savePath);
		}
	}
}
