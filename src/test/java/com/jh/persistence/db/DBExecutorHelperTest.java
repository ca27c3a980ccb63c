/*
 * Checks that DBExecutorHelper.excute runs a task against an on-device SQLite table, passes a
 * task's exception on to the caller, and leaves no row when the task's own transaction is not
 * marked successful.
 */
package com.jh.persistence.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBExecutorHelperTest {

	/** The task sets its own transaction, as ContactDetailHelper's tasks do. */
	static DBExecutorHelper.TranctionTask insertTask(DBExecutorHelper helper, final boolean throwing) {
		// TranctionTask is an inner class, so each task is created through the helper instance it
		// belongs to.
		return helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) throws Exception {
				db.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					values.put("v", "a");
					db.insert("t", null, values);
					// Throwing before setTransactionSuccessful makes endTransaction in the finally
					// block roll the insert back.
					if (throwing) throw new Exception("boom");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		};
	}

	@Test
	public void failedTaskWritesNothingAndGoodTaskCommits() throws Exception {
		DBExecutorHelper helper = new DBExecutorHelper(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "t.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table t (v text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
		try {
			helper.excute(insertTask(helper, true));
			fail();
		} catch (Exception e) {
			// The task's own exception reaches the caller with its message intact.
			assertEquals("boom", e.getMessage());
		}
		// No row survives the failed task; the second task then commits exactly one.
		assertEquals(0, count(helper));
		helper.excute(insertTask(helper, false));
		assertEquals(1, count(helper));
	}

	static int count(DBExecutorHelper helper) {
		// Counts the rows with value "a" and closes the cursor before returning.
		Cursor c = helper.query("t", new String[] {"v"}, "v = ?", new String[] {"a"}, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
