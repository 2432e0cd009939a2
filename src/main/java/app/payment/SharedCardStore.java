/*
 * Exposes the single user saved in the SDK's preferences through the CardStore interface. Every
 * field is stored in ValueEncoder form, and load decodes them. Because load reads one fixed set of
 * keys, the store can return at most one user, and writes go through UserInfo.saveUser. Use one
 * instance per process through getInstance.
 */
package app.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model2.UserInfo;
import solnefen.PrefsStore;

/**
 * The last user, kept in the SDK's preferences by UserInfo.saveUser.
 */
public class SharedCardStore implements CardStore {
    /**
     * Lazily created, shared singleton that getInstance guards.
     */
    private static SharedCardStore instance;
    private final Context context;

    private SharedCardStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Because of synchronized, only one instance is ever created. The context passed on the first
     * call is the one that is kept.
     */
    public static synchronized SharedCardStore getInstance(Context context) {
        if (instance == null) {
            instance = new SharedCardStore(context);
        }
        return instance;
    }

    @Override
    public boolean clear() {
        new UserInfo().cleanUser(context, null);
        return true;
    }

    @Override
    public boolean save(UserInfo user) {
        user.saveUser(context, user);
        return true;
    }

    @Override
    public List<UserInfo> getAll() {
        List<UserInfo> users = new ArrayList<UserInfo>();
        UserInfo user = load();
        if (user != null) {
            users.add(user);
        }
        return users;
    }

    @Override
    public UserInfo findCard(String selection, String[] selectionArgs) {
        UserInfo user = load();
        // selection is ignored, and selectionArgs[0] must be the encoded uid, because it is
        // compared with ValueEncoder.encode of the stored uid. An empty selectionArgs array
        // throws.
        return user != null && ValueEncoder.encode(user.getUid()).equals(selectionArgs[0]) ? user : null;
    }

    @Override
    public boolean remove(UserInfo user) {
        UserInfo stored = load();
        // Only clears the store when the given user's uid matches the stored one, and returns
        // false otherwise.
        if (stored == null || !stored.getUid().equals(user.getUid())) {
            return false;
        }
        return clear();
    }

    @Override
    public boolean saveAll(List<UserInfo> users) {
        // Each save writes the same keys, so after the loop only the last user in the list can be
        // read back.
        for (UserInfo user : users) {
            save(user);
        }
        return true;
    }

    private UserInfo load() {
        PrefsStore prefs = PrefsStore.getInstance(context);
        String name = ValueEncoder.decode(prefs.getString("name", ""));
        // An empty name counts as no saved user, whatever the other keys hold.
        if (name.length() == 0) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.setUid(ValueEncoder.decode(prefs.getString("uid", "")));
        user.setName(name);
        user.setUserType(ValueEncoder.decode(prefs.getString("userType", "")));
        user.setLoginTime(ValueEncoder.decode(prefs.getString("loginTime", "")));
        user.setLoginType(ValueEncoder.decode(prefs.getString("loginType", "")));
        user.setPhone(ValueEncoder.decode(prefs.getString("phone", "")));
        user.setSession(ValueEncoder.decode(prefs.getString("session_id", "")));
        user.setAvator(ValueEncoder.decode(prefs.getString("logo", "")));
        user.setPass(ValueEncoder.decode(prefs.getString("upass", "")));
        return user;
    }
}
