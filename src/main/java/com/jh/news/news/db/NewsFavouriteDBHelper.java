/*
 * Keeps a local SQLite table recording which user favourited which news item, one row per pair. It
 * sits behind a lazily created shared helper built from the application context, and callers
 * insert, delete, test and count rows by user. The schema is version 1 and the upgrade step is
 * empty.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * 本地收藏记录：每个用户收藏的新闻
 */
public class NewsFavouriteDBHelper extends SQLiteOpenHelper {
	/**
	 * Created on the first getInstance call; the method is synchronized, so two threads cannot
	 * each build a helper.
	 */
	private static NewsFavouriteDBHelper instance;

	private NewsFavouriteDBHelper(Context context) {
		super(context, "newsfavourite.db", null, 1);
	}

	public static synchronized NewsFavouriteDBHelper getInstance() {
		if (instance == null) {
			instance = new NewsFavouriteDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key allows each user-news pair only once.
		db.execSQL("CREATE TABLE favourite (newsId TEXT, userId TEXT, PRIMARY KEY (newsId, userId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String newsId, String userId) {
		ContentValues values = new ContentValues();
		values.put("newsId", newsId);
		values.put("userId", userId);
		// CONFLICT_REPLACE turns a repeated favourite into a replace instead of a constraint
		// error.
		getWritableDatabase().insertWithOnConflict("favourite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** db：在其中删除（如已开始的事务），为null时用本库 */
	public void delete(String newsId, String userId, SQLiteDatabase db) {
		(db == null ? getWritableDatabase() : db).delete("favourite", "newsId=? AND userId=?", new String[] { newsId, userId });
	}

	public boolean isFavourite(String newsId, String userId) {
		Cursor cursor = getReadableDatabase().query("favourite", null, "newsId=? AND userId=?", new String[] { newsId, userId }, null, null, null);
		try {
			// True when at least one row matches; the cursor is closed even if moveToFirst throws.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** 用户收藏的条数 */
	public int count(String userId) {
		// queryNumEntries returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "favourite", "userId=?", new String[] { userId });
	}
}
