/*
 * A CardStore held in memory and shared through one instance created on first use; the context
 * argument is not kept. Every method locks that instance, and save, remove and findCard call one
 * another inside the same reentrant lock.
 */
package app.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model2.UserInfo;

/**
 * The users of this run, kept in memory and matched by uid.
 */
public class CachedCardStore implements CardStore {
    private static CachedCardStore instance;
    private final List<UserInfo> users = new ArrayList<UserInfo>();

    public static synchronized CachedCardStore getInstance(Context context) {
        if (instance == null) {
            instance = new CachedCardStore();
        }
        return instance;
    }

    @Override
    public synchronized boolean clear() {
        users.clear();
        return true;
    }

    @Override
    public synchronized boolean save(UserInfo user) {
        // Removing first keeps one entry per uid. Saving a user again replaces the old entry and
        // moves it to the end of the list.
        remove(user);
        users.add(user);
        return true;
    }

    @Override
    public synchronized List<UserInfo> getAll() {
        // A copy, so callers can change the returned list without touching the store.
        return new ArrayList<UserInfo>(users);
    }

    @Override
    public synchronized UserInfo findCard(String selection, String[] selectionArgs) {
        for (UserInfo user : users) {
            if (ValueEncoder.encode(user.getUid()).equals(selectionArgs[0])) {
                return user;
            }
        }
        return null;
    }

    @Override
    public synchronized boolean remove(UserInfo user) {
        UserInfo stored = findCard("uid=?", new String[]{ValueEncoder.encode(user.getUid())});
        return stored != null && users.remove(stored);
    }

    @Override
    public synchronized boolean saveAll(List<UserInfo> list) {
        for (UserInfo user : list) {
            save(user);
        }
        return true;
    }
}
