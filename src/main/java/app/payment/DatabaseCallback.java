/*
 * Callback pair for creating a SQLite database and upgrading it between versions.
 */
package app.payment;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
