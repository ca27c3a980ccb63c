/*
 * Caches the current user's comments as JSON in a local SQLite table keyed by comment id. The user
 * id and time are kept in their own columns, so reads can filter by user and sort newest first.
 * Comments are written in bulk, read back by parsing each row's JSON, and removed one at a time by
 * id.
 */
package com.jh.news.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的我的评论（含回复），在服务端回答前先显示；按当前用户区分，新的在前
 */
public class NewsMyCommentsDBHelper extends SQLiteOpenHelper {
	private static NewsMyCommentsDBHelper instance;

	private NewsMyCommentsDBHelper(Context context) {
		super(context, "newsmycomments.db", null, 1);
	}

	public static synchronized NewsMyCommentsDBHelper getInstance() {
		if (instance == null) {
			instance = new NewsMyCommentsDBHelper(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// commentTime holds epoch milliseconds from Date.getTime, and the DESC sort in getComments
		// orders by it.
		db.execSQL("CREATE TABLE mycomment (commentId TEXT PRIMARY KEY, userId TEXT, commentTime INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<ReturnCommentDTO> getComments() {
		List<ReturnCommentDTO> comments = new ArrayList<ReturnCommentDTO>();
		Cursor cursor = getReadableDatabase().query("mycomment", new String[] { "json" }, "userId=?",
				new String[] { ContextDTO.getCurrentUserId() }, null, null, "commentTime DESC");
		// Each row's JSON is parsed back into a full ReturnCommentDTO, replies included; the
		// cursor is closed once the loop ends.
		while (cursor.moveToNext()) {
			comments.add(GsonUtil.parseMessage(cursor.getString(0), ReturnCommentDTO.class));
		}
		cursor.close();
		return comments;
	}

	/** 保存（或更新）当前用户的评论 */
	public void saveComments(List<ReturnCommentDTO> comments) {
		for (ReturnCommentDTO comment : comments) {
			ContentValues values = new ContentValues();
			values.put("commentId", comment.getCommentId());
			values.put("userId", ContextDTO.getCurrentUserId());
			// CommentTime must be set: a null date throws NullPointerException here and stops the
			// loop, leaving the earlier comments already written.
			values.put("commentTime", comment.getCommentTime().getTime());
			values.put("json", GsonUtil.format(comment));
			// Replaces on the commentId key, so saving a comment again updates its JSON and owner
			// instead of adding a second row.
			getWritableDatabase().insertWithOnConflict("mycomment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void delete(String commentId) {
		// Deletes by id alone, without the user filter that getComments applies.
		getWritableDatabase().delete("mycomment", "commentId=?", new String[] { commentId });
	}
}
