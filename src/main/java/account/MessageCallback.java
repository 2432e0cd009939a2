package account;

/**
 * The game's callback for the end of the SDK's initialisation.
 */
public interface MessageCallback {
    void onMessage(String message);

    void onMessageError(String message);
}
