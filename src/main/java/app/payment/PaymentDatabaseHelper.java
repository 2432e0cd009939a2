/*
 * SQLite helper for the local payment user database. It delegates table creation and upgrades to a
 * list of schema objects, which holds one schema.
 */
package app.payment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PaymentDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "mmy_paycenter_user";

    public SQLiteDatabase db = null;

    public static List<DbSchema> migrations;

    public PaymentDatabaseHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);

        // The list is static and is replaced by every new helper, so all instances share the most
        // recently built list.
        migrations = new ArrayList<DbSchema>();

        migrations.add(new GameDbSchema());

    }

    @Override
    public void close() {
        if (null != db){
            db.close();
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (DbSchema schema : migrations) {
            schema.onCreate(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        for (DbSchema schema : migrations) {
            schema.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }
}
