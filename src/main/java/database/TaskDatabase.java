/*
 * Stores download progress as an append-only log. saveRecord adds a row for each progress report.
 * queryTaskIds replays a task's rows in insert order, so each thread ends at its newest position.
 * deleteRecord either compacts the log or clears the task. Every method holds the one static lock,
 * so instances on different threads never interleave their calls.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.download2.DownloadThread;

/**
 * Resume records of the downloader in SQLite: each save adds the position that one range thread
 * of a task (app id and data type) has reached; the latest row of each thread counts.
 */
public class TaskDatabase extends SQLiteOpenHelper {

	public static final String DB_NAME = "download_task.db";
	public static final String TABLE = "download_record";
	/** Downloaders each hold an instance; one lock keeps their writes apart. */
	private static final Object LOCK = new Object();

	public TaskDatabase(Context context) {
		// Version 1 is the only schema, which is why onUpgrade has nothing to do.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " appid TEXT, type TEXT, thread_id INTEGER, position INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Opens the database, creating it on first use. */
	public void init() {
		synchronized (LOCK) {
			// Calling getWritableDatabase once runs onCreate on a new database, so later reads
			// find the table.
			getWritableDatabase();
		}
	}

	/** The stored position of each thread, by thread id; 0 where a thread has none. */
	public long[] queryTaskIds(String appid, String type) {
		synchronized (LOCK) {
			// The array starts with five slots, and thread ids of 5 or more grow it. Example: a
			// row for thread 7 makes an array of 8, with the earlier values copied over.
			long[] positions = new long[5];
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "thread_id", "position" },
					"appid=? AND type=?", new String[] { appid, type }, null, null, "_id");
			try {
				while (c.moveToNext()) {
					int threadId = c.getInt(0);
					if (threadId >= positions.length) {
						long[] more = new long[threadId + 1];
						System.arraycopy(positions, 0, more, 0, positions.length);
						positions = more;
					}
					positions[threadId] = c.getLong(1);
				}
			} finally {
				c.close();
			}
			return positions;
		}
	}

	public boolean hasRecord(String appid, String type) {
		synchronized (LOCK) {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "_id" },
					"appid=? AND type=?", new String[] { appid, type }, null, null, null, "1");
			try {
				return c.moveToFirst();
			} finally {
				c.close();
			}
		}
	}

	public boolean saveRecord(long position, String appid, String type, int threadId,
			DownloadThread thread) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("appid", appid);
			values.put("type", type);
			values.put("thread_id", threadId);
			values.put("position", position);
			// insert returns -1 on failure, which becomes false; the thread argument is not
			// stored.
			return getWritableDatabase().insert(TABLE, null, values) != -1;
		}
	}

	/**
	 * kind 1 (a range thread starts): drops the rows that a later row of the same thread
	 * replaces. kind 2 (the task is finished): drops all the task's rows.
	 */
	public boolean deleteRecord(int kind, String appid, String type) {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDatabase();
			// Any kind other than 2 takes the compacting delete below.
			if (kind == 2) {
				return db.delete(TABLE, "appid=? AND type=?", new String[] { appid, type }) > 0;
			}
			// Keeps each thread's highest _id. Example: rows 3 (thread 0), 5 (thread 0) and 6
			// (thread 1) lose only row 3. Returns false when nothing was deleted.
			return db.delete(TABLE, "appid=? AND type=? AND _id NOT IN (SELECT MAX(_id) FROM "
					+ TABLE + " WHERE appid=? AND type=? GROUP BY thread_id)",
					new String[] { appid, type, appid, type }) > 0;
		}
	}
}
