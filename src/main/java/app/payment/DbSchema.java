package app.payment;

import android.database.sqlite.SQLiteDatabase;

/**
 * Contract with two hooks: one takes a SQLiteDatabase to create a schema, the other takes it with
 * two version numbers to upgrade.
 */
public abstract interface DbSchema
{
    public abstract void onCreate(SQLiteDatabase paramSQLiteDatabase);

    public abstract void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2);
}
