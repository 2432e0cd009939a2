/*
 * Stores UserInfo records in the tb_user table of a PaymentDatabaseHelper database, encoding each
 * column with ValueEncoder on write and decoding it on read. Lookups by uid encode it first, so
 * callers pass plain values. Every method opens its own database handle and closes it before
 * returning.
 */
package app.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model2.UserInfo;
import solnefen.PayLogger;
import solnefen.UserManager;

public class UserDataManager implements UserStore, CardStore {
    /**
     * Static, so each new instance replaces the context seen by all instances.
     */
    public static Context appContext;
    public PaymentDatabaseHelper dbHelper = null;

    public UserDataManager(Context context) {
        appContext = context;
        dbHelper = new PaymentDatabaseHelper(appContext);

    }

    /**
     * The uid is encoded before matching because rows store it encoded. Returns false when no row
     * matched, or after any exception, which is logged.
     */
    @Override
    public boolean update(UserInfo userInfo) {
        SQLiteDatabase database = null;
        boolean updated = false;
        try {
            database = this.dbHelper.getWritableDatabase();
            String encodedUid = ValueEncoder.encode(userInfo.getUid());
            boolean result = database.update("tb_user", toContentValues(userInfo), "uid=?", new String[]{encodedUid}) > 0;
            database.close();
            updated = result;
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageMyMemoryDatabaseImpl", e);
            database.close();
        }

        return updated;
    }

    @Override
    public UserInfo queryOne(String selection, String[] selectionArgs) {
        // A null selection returns null at once, so this method cannot be used to fetch an
        // arbitrary first row.
        if (selection == null) {
            return null;
        }
        try {
            List<UserInfo> queryList = queryList(null, selection, selectionArgs, null, null, null);
            if (queryList != null && queryList.size() > 0) {
                return queryList.get(0);
            }
            return null;
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageMyMemoryDatabaseImpl", e);
            return null;
        }
    }

    /**
     * Reads every row, starting at the first, into a new UserInfo, decoding each column, and
     * closes the cursor after the last row. An empty cursor gives null, not an empty list, so
     * callers must check for null.
     */
    public final List<UserInfo> cursorToList(Cursor cursor) {
        int count = cursor.getCount();
        List<UserInfo> result = null;
        if (count <= 0) {
            return null;
        }
        List<UserInfo> users = new ArrayList<>();
        cursor.moveToFirst();
        for (int i = 0; i < count; i++) {
            UserInfo userInfo = new UserInfo();
            cursor.getString(cursor.getColumnIndex("uid"));
            userInfo.setUid(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("uid"))));
            userInfo.setName(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("name"))));
            userInfo.setLoginTime(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("logintime"))));
            userInfo.setLoginType(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("login_type"))));
            userInfo.setPhone(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("phone"))));
            // The decoded user type is set before pass, because the pass rule below depends on it.
            userInfo.setUserType(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("user_type"))));
            userInfo.setSession(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("session_id"))));
            userInfo.setAvator(ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("avator"))));
            // Passwords of "auto" users are stored without encoding
            userInfo.setPass(userInfo.getUserType().equals("auto") ? cursor.getString(cursor.getColumnIndex("pass")) : ValueEncoder.decode(cursor.getString(cursor.getColumnIndex("pass"))));
            users.add(userInfo);
            result = users;
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * When there are no rows, cursorToList returns null. An exception from the query or the cursor
     * leaves the empty list assigned just before it.
     */
    public final List<UserInfo> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase database = null;
        List<UserInfo> list = null;
        try {
            database = this.dbHelper.getReadableDatabase();
            list = new ArrayList<>();
            list = cursorToList(database.query("tb_user", columns, selection, selectionArgs, groupBy, having, orderBy));
            database.close();
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageMyMemoryDatabaseImpl", e);
            database.close();
        }
        return list;
    }

    /**
     * Must stay the mirror of cursorToList: pass is stored raw for auto users and encoded
     * otherwise, and all other columns are encoded. The user type must be non-null here, or equals
     * throws.
     */
    public final ContentValues toContentValues(UserInfo userInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pass", userInfo.getUserType().equals("auto") ? userInfo.getPass() : ValueEncoder.encode(userInfo.getPass()));
        contentValues.put("uid", ValueEncoder.encode(userInfo.getUid()));
        contentValues.put("avator", ValueEncoder.encode(userInfo.getAvator()));
        contentValues.put("login_type", ValueEncoder.encode(userInfo.getLoginType()));
        contentValues.put("logintime", ValueEncoder.encode(userInfo.getLoginTime()));
        contentValues.put("name", ValueEncoder.encode(userInfo.getName()));
        contentValues.put("phone", ValueEncoder.encode(userInfo.getPhone()));
        contentValues.put("session_id", ValueEncoder.encode(userInfo.getSession()));
        contentValues.put("user_type", ValueEncoder.encode(userInfo.getUserType()));
        return contentValues;
    }

    /**
     * Deletes every stored user.
     */
    @Override
    public boolean clear() {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // A null where clause deletes all rows.
        database.delete("tb_user", null, null);
        database.close();
        return true;
    }

    /**
     * Saves the user: updates its row, else adds one.
     */
    @Override
    public boolean save(UserInfo userInfo) {
        // update also returns false after a logged exception, so a failed update falls through to
        // an insert.
        if (update(userInfo)) {
            return true;
        }
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // SQLite insert returns -1 on failure.
        boolean inserted = database.insert("tb_user", null, toContentValues(userInfo)) != -1;
        database.close();
        return inserted;
    }

    /**
     * The stored users, newest login first; null when there is none.
     */
    @Override
    public List<UserInfo> getAll() {
        return UserManager.sortByLoginTime(queryList(null, null, null, null, null, null));
    }

    /**
     * Same lookup as queryOne; the selection and its arguments apply to tb_user.
     */
    @Override
    public UserInfo findCard(String selection, String[] selectionArgs) {
        return queryOne(selection, selectionArgs);
    }

    @Override
    public boolean remove(UserInfo userInfo) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // True only if a row with the encoded uid existed and was deleted.
        boolean removed = database.delete("tb_user", "uid=?", new String[]{ValueEncoder.encode(userInfo.getUid())}) > 0;
        database.close();
        return removed;
    }

    /**
     * Saves every user of the list.
     */
    @Override
    public boolean saveAll(List<UserInfo> users) {
        for (UserInfo userInfo : users) {
            save(userInfo);
        }
        // Returns true whatever the individual save results were; an empty list does nothing.
        return true;
    }
}
