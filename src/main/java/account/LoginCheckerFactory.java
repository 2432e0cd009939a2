package account;

import android.content.Context;

/**
 * Hands out the shared LoginChecker, working with the context of the latest call.
 */
public class LoginCheckerFactory {
    private static LoginChecker checker;

    public static synchronized LoginChecker getLoginChecker(Context context) {
        if (checker == null) {
            checker = new LoginChecker(context);
        }
        checker.context = context.getApplicationContext();
        return checker;
    }
}
