package account;

import android.content.Context;

/**
 * Hands out the SDK's account service.
 */
public class AccountServiceFactory {
    public static AccountService getAccountService(Context context) {
        return AccountManager.getInstance(context);
    }
}
