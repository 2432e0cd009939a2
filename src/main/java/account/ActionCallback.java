package account;

/**
 * The game's login callback: the login JSON, or the status and message of a failure.
 */
public interface ActionCallback {
    void onSuccess(String json);

    void onFailure(String status, String message);
}
