package app.payment;

import java.util.List;

import app.model2.UserInfo;

/**
 * A store of the users that logged in on this device. The renamed members keep their callers' names:
 * contains saves one user, removeAll saves a list, remove deletes one, isReady deletes all.
 */
public interface CardStore {
    boolean isReady();

    boolean contains(UserInfo user);

    List<UserInfo> getAll();

    UserInfo findCard(String selection, String[] selectionArgs);

    boolean remove(UserInfo user);

    boolean removeAll(List<UserInfo> users);
}
