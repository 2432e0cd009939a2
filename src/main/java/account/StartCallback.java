package account;

/**
 * Told when the SDK starts.
 */
public interface StartCallback {
    void onStart();
}
