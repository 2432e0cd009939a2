/*
 * Opens the app's SQLite database at schema version 2 and hands table creation and upgrades to
 * each registered DbSchema, in list order. The framework calls onCreate on first open and
 * onUpgrade when the stored version is lower.
 */
package app.payment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作助手
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public SQLiteDatabase db = null;

	public static List<DbSchema> migrations;

	public DatabaseHelper(Context context) {
		super(context, "mmy_paycenter_user", null, 2);
		// The static list is rebuilt on every construction, so the latest instance decides which
		// schemas run.
		migrations = new ArrayList<DbSchema>();
		migrations.add(new GameDbSchema());
	}

	@Override
	public void close() {
		// Only the connection kept in db is closed, and clearing the field makes a second close do
		// nothing.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DbSchema migration : migrations) {
			migration.onCreate(db);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (DbSchema migration : migrations) {
			migration.onUpgrade(db, oldVersion, newVersion);
		}
	}

}
