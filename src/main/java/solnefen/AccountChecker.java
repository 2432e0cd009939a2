/*
 * Classifies a name with two anchored patterns; a null name matches neither.
 */
package solnefen;

import java.util.regex.Pattern;

/**
 * Tells what kind of account name a user typed: an email address or a mobile number.
 */
public class AccountChecker {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String name) {
        return name != null && EMAIL.matcher(name).matches();
    }

    public static boolean isMobile(String name) {
        return name != null && MOBILE.matcher(name).matches();
    }
}
