package account;

import android.content.Context;

/**
 * Hands out the shared LoginChecker.
 */
public class LoginCheckerFactory {
    private static LoginChecker checker;

    public static synchronized LoginChecker getLoginChecker(Context context) {
        if (checker == null) {
            checker = new LoginChecker(context);
        }
        return checker;
    }
}
