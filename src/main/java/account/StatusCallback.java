package account;

/**
 * The game's logout callback: the logout JSON ({loginOutCode, uid, uname}), or "failed".
 */
public interface StatusCallback {
    void onLogoutSuccess(String json);

    void onLogoutFailed(String status);
}
