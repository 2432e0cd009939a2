/*
 * Whole-string checks on user input; null always fails.
 */
package app.payment;

/**
 * Checks on what the user types: a mainland mobile number (11 digits from 1), letters and digits only.
 */
public class InputValidator {
    public static boolean isPhoneNumber(String text) {
        // matches needs the whole text to fit: "12345678901" passes, but with a leading + or a
        // space it fails.
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isAlphanumeric(String text) {
        // The + rejects the empty string, and letters outside A–Z are rejected.
        return text != null && text.matches("[A-Za-z0-9]+");
    }
}
