/*
 * A store of logged-in users. findCard takes an SQL-style selection with its arguments, as in the
 * "uid=?" query that CachedCardStore.remove builds.
 */
package app.payment;

import java.util.List;

import app.model2.UserInfo;

/**
 * A store of the users that logged in on this device: save keeps one user, saveAll a list, remove
 * deletes one, clear deletes all.
 */
public interface CardStore {
    boolean clear();

    boolean save(UserInfo user);

    List<UserInfo> getAll();

    UserInfo findCard(String selection, String[] selectionArgs);

    boolean remove(UserInfo user);

    boolean saveAll(List<UserInfo> users);
}
