/*
 * The framework's local file cache: downloaded files under the app's cache
 * folder, one folder per kind of file.
 */
package com.jh.common.cache;

import android.content.Context;

import java.io.File;

public class FileCache {
	public enum FileEnum {
		IMAGE
	}

	private static FileCache instance;
	private Context context;
	private File root;

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context.getApplicationContext());
		}
		return instance;
	}

	private FileCache(Context context) {
		this.context = context;
		root = new File(context.getCacheDir(), "filecache");
	}

	/** A stable local path for url: the kind's folder and the URL's hash. */
	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		return new File(getDir(type), Integer.toHexString(url.hashCode())).getAbsolutePath();
	}

	File getDir(FileEnum type) {
		File dir = new File(root, type.name().toLowerCase());
		dir.mkdirs();
		return dir;
	}

	/** Deletes the file recorded for url; false if there was none. */
	public boolean delete(String url) {
		String path = FileCacheDB.getInstance(context).getPic(url);
		return path != null && new File(path).delete();
	}

	public void clear() {
		for (FileEnum type : FileEnum.values()) {
			for (File file : getDir(type).listFiles()) {
				file.delete();
			}
		}
	}
}
