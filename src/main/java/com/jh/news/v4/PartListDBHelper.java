/*
 * Stores each atlas news item's photo list offline as one JSON string per news id in a local
 * SQLite table, behind a lazily created shared helper. Writing replaces any earlier list for that
 * id, and reading returns null when nothing was stored.
 */
package com.jh.news.v4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 离线阅读：每条图集新闻的图片
 */
public class PartListDBHelper extends SQLiteOpenHelper {
	private static PartListDBHelper instance;

	private PartListDBHelper(Context context) {
		super(context, "partlist.db", null, 1);
	}

	public static synchronized PartListDBHelper getInstance() {
		if (instance == null) {
			instance = new PartListDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE atlas (newsId TEXT PRIMARY KEY, photos TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertAtlasToNews(ReturnNewsDTO news, List<AtlasContentImageDto> photos) {
		ContentValues values = new ContentValues();
		values.put("newsId", news.getNewsId());
		values.put("photos", GsonUtil.format(photos));
		// Replacing on the newsId key keeps at most one photo list per news item.
		getWritableDatabase().insertWithOnConflict("atlas", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public List<AtlasContentImageDto> getAtlasList(ReturnNewsDTO news) {
		Cursor cursor = getReadableDatabase().query("atlas", new String[] { "photos" }, "newsId=?", new String[] { news.getNewsId() }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				// null, not an empty list, means no offline copy exists.
				return null;
			}
			// Arrays.asList is fixed-size, so the result is copied into an ArrayList that the
			// caller can add to or remove from; the cursor is closed in the finally block either
			// way.
			return new ArrayList<AtlasContentImageDto>(Arrays.asList(GsonUtil.parseMessage(cursor.getString(0), AtlasContentImageDto[].class)));
		} finally {
			cursor.close();
		}
	}
}
