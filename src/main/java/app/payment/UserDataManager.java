package app.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserDataManager implements UserStore {
    public static Context appContext;
    public PaymentDatabaseHelper dbHelper = null;

    public UserDataManager(Context context) {
        appContext = context;
        dbHelper = new PaymentDatabaseHelper(appContext);

    }

    @Override
    public boolean update(UserModels.UserInfo userInfo) {
        SQLiteDatabase database = null;
        boolean updated = false;
        try {
            database = this.dbHelper.getWritableDatabase();
            String encodedUid = FieldCodec.encode(userInfo.getUid());
            boolean result = database.update("tb_user", toContentValues(userInfo), "uid=?", new String[]{encodedUid}) > 0;
            database.close();
            updated = result;
        } catch (Exception e) {
            LogCore.Logger.getInstance().log("DataManageMyMemoryDatabaseImpl", e);
            database.close();
        }

        return updated;
    }

    @Override
    public UserModels.UserInfo queryOne(String selection, String[] selectionArgs) {
        if (selection == null) {
            return null;
        }
        try {
            List<UserModels.UserInfo> queryList = queryList(null, selection, selectionArgs, null, null, null);
            if (queryList != null && queryList.size() > 0) {
                return queryList.get(0);
            }
            return null;
        } catch (Exception e) {
            LogCore.Logger.getInstance().log("DataManageMyMemoryDatabaseImpl", e);
            return null;
        }
    }

    public final List<UserModels.UserInfo> cursorToList(Cursor cursor) {
        int count = cursor.getCount();
        List<UserModels.UserInfo> result = null;
        if (count <= 0) {
            return null;
        }
        List<UserModels.UserInfo> users = new ArrayList<>();
        cursor.moveToFirst();
        for (int i = 0; i < count; i++) {
            UserModels.UserInfo userInfo = new UserModels.UserInfo();
            cursor.getString(cursor.getColumnIndex("uid"));
            userInfo.setUid(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("uid"))));
            userInfo.setName(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("name"))));
            userInfo.setLoginTime(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("logintime"))));
            userInfo.setLoginType(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("login_type"))));
            userInfo.setPhone(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("phone"))));
            userInfo.setUserType(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("user_type"))));
            userInfo.setSession(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("session_id"))));
            userInfo.setAvator(FieldCodec.decode(cursor.getString(cursor.getColumnIndex("avator"))));
            // Passwords of "auto" users are stored without encoding
            userInfo.setPass(userInfo.getUserType().equals("auto") ? cursor.getString(cursor.getColumnIndex("pass")) : FieldCodec.decode(cursor.getString(cursor.getColumnIndex("pass"))));
            users.add(userInfo);
            result = users;
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public final List<UserModels.UserInfo> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase database = null;
        List<UserModels.UserInfo> list = null;
        try {
            database = this.dbHelper.getReadableDatabase();
            list = new ArrayList<>();
            list = cursorToList(database.query("tb_user", columns, selection, selectionArgs, groupBy, having, orderBy));
            database.close();
        } catch (Exception e) {
            LogCore.Logger.getInstance().log("DataManageMyMemoryDatabaseImpl", e);
            database.close();
        }
        return list;
    }

    public final ContentValues toContentValues(UserModels.UserInfo userInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pass", userInfo.getUserType().equals("auto") ? userInfo.getPass() : FieldCodec.encode(userInfo.getPass()));
        contentValues.put("uid", FieldCodec.encode(userInfo.getUid()));
        contentValues.put("avator", FieldCodec.encode(userInfo.getAvator()));
        contentValues.put("login_type", FieldCodec.encode(userInfo.getLoginType()));
        contentValues.put("logintime", FieldCodec.encode(userInfo.getLoginTime()));
        contentValues.put("name", FieldCodec.encode(userInfo.getName()));
        contentValues.put("phone", FieldCodec.encode(userInfo.getPhone()));
        contentValues.put("session_id", FieldCodec.encode(userInfo.getSession()));
        contentValues.put("user_type", FieldCodec.encode(userInfo.getUserType()));
        return contentValues;
    }
}
