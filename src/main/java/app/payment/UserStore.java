/*
 * Lets callers update and look up user rows by SQL-style selection, as a table store would.
 */
package app.payment;

import app.model2.UserInfo;

/**
 * Row access of the user table.
 */
public interface UserStore {
    boolean update(UserInfo userInfo);

    UserInfo queryOne(String selection, String[] selectionArgs);
}
