/*
 * The framework's file-cache table: which local file holds a downloaded
 * URL (ImageLoader records, SaveToLocalSync looks up).
 */
package com.jh.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Maps each downloaded URL to its local file in one table keyed by URL, shared as a single
 * instance built on the application context.
 */
public class FileCacheDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "filecache.db3";
	private static final String TABLE = "pic";
	private static FileCacheDB instance;

	/**
	 * Synchronized so that two threads asking at the same time share one helper.
	 */
	public static synchronized FileCacheDB getInstance(Context context) {
		if (instance == null) {
			instance = new FileCacheDB(context.getApplicationContext());
		}
		return instance;
	}

	private FileCacheDB(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertPic(Context context, String url, String localPath) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", localPath);
		// replace keeps one row per URL: downloading the same URL again overwrites the earlier
		// path instead of failing on the primary key.
		getWritableDatabase().replace(TABLE, null, values);
	}

	/** The local path recorded for url, or null. */
	public synchronized String getPic(String url) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "path" },
				"url=?", new String[] { url }, null, null, null);
		try {
			// With no row, the cursor is empty and null is returned; the finally block closes the
			// cursor in both cases.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
