/*
 * Creates the SQLite table tb_user of user fields, where every column except the _id key is
 * declared not null, and rebuilds it on upgrade.
 */
package app.payment;

import android.database.sqlite.SQLiteDatabase;

// Referenced classes of package app.payment:
//            DbSchema

public class GameDbSchema
    implements DbSchema
{

    public GameDbSchema()
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any upgrade drops the table with all its rows, whatever the two version numbers are, and
        // onCreate then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS tb_user");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table tb_user (_id integer primary key autoincrement, uid text not null,name text not null,pass text not null,login_type text not null,logintime text not null,phone text not null,user_type text not null,session_id text not null,avator text not null);");
    }
}
