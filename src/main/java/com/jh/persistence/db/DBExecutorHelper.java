/*
 * Each call fetches the writable database from the helper again instead of keeping a reference.
 */
package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs statements on the writable database of an SQLiteOpenHelper. excute hands that database to a
 * TranctionTask, which sets its own transaction boundaries; its exception reaches the caller.
 */
public class DBExecutorHelper {
	private SQLiteOpenHelper openHelper;

	public DBExecutorHelper(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	/**
	 * getWritableDatabase may create or upgrade the database on first use, so the first call can
	 * be slow and can throw.
	 */
	private SQLiteDatabase getDatabase() {
		return openHelper.getWritableDatabase();
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDatabase().update(table, values, whereClause, whereArgs);
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports an error.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDatabase().insert(table, nullColumnHack, values);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * For statements that return no rows; execSQL throws SQLException on invalid SQL.
	 */
	public void excuteRawsql(String sql) {
		getDatabase().execSQL(sql);
	}

	public void excute(TranctionTask task) throws Exception {
		task.excuteTranction(getDatabase());
	}

	/**
	 * Inner and non-static, so a task can only be created through an enclosing instance, e.g.
	 * helper.new TranctionTask() {...}.
	 */
	public abstract class TranctionTask {
		public abstract void excuteTranction(SQLiteDatabase database) throws Exception;
	}
}
