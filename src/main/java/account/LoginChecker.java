package account;

import android.content.Context;

import java.util.List;

import app.model2.UserInfo;
import app.payment.ProviderFactory;

/**
 * Keeps the users that logged in, in the stores that a set of flags names, and tells the registered
 * listener of each change. The SDK passes 6: the SQLite table and the sdcard files.
 */
public class LoginChecker {
    public static final int STORE_MEMORY = 1;
    public static final int STORE_DATABASE = 2;
    public static final int STORE_SDCARD = 4;
    public static final int STORE_PREFERENCES = 8;

    /** Each flag with its ProviderFactory type. */
    private static final int[][] STORE_TYPES = {{STORE_DATABASE, 0}, {STORE_MEMORY, 1}, {STORE_PREFERENCES, 2},
            {STORE_SDCARD, 3}};

    /**
     * Package-private so LoginCheckerFactory can swap in the latest application context.
     */
    Context context;
    private ActionListener listener;

    LoginChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only one listener is kept; a second registration replaces the first, and null silences
     * notifications.
     */
    public void registerListener(ActionListener listener) {
        this.listener = listener;
    }

    public void saveUser(UserInfo user, int stores) {
        for (int[] storeType : STORE_TYPES) {
            if ((stores & storeType[0]) != 0) {
                ProviderFactory.createByType(storeType[1], context).save(user);
            }
        }
        // Called even when stores is 0 and nothing was written.
        changed();
    }

    public void saveUserList(List<UserInfo> users, int stores) {
        for (int[] storeType : STORE_TYPES) {
            if ((stores & storeType[0]) != 0) {
                ProviderFactory.createByType(storeType[1], context).saveAll(users);
            }
        }
        changed();
    }

    /**
     * Removes the user from the stores (the login list's delete button).
     */
    public void updateUser(UserInfo user, int stores) {
        for (int[] storeType : STORE_TYPES) {
            if ((stores & storeType[0]) != 0) {
                ProviderFactory.createByType(storeType[1], context).remove(user);
            }
        }
        changed();
    }

    private void changed() {
        if (listener != null) {
            listener.onAction();
        }
    }
}
