/*
 * The framework's synchronous fetch into the file cache (ImageLoader's
 * worker threads call it).
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.download.DownloadService;

import java.io.File;

public class SaveToLocalSync {
	private String url;
	private String fileName;
	private Context context;

	public SaveToLocalSync(String url, String fileName, Context context) {
		this.url = url;
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * The local file for url: url itself if it is a local file, the cached copy if there is one,
	 * else a download saved as fileName in the image cache (DownloadService tells its global
	 * listeners, so ImageLoader records it).
	 */
	public String getFile() throws Exception {
		if (new File(url).isFile()) {
			return url;
		}
		String path = FileCacheDB.getInstance(context).getPic(url);
		if (path != null && new File(path).isFile()) {
			return path;
		}
		path = new File(FileCache.getInstance(context).getDir(FileCache.FileEnum.IMAGE),
				fileName).getAbsolutePath();
		DownloadService.getInstance().syncAdvanceTask(url, path);
		return path;
	}
}
