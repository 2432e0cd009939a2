/*
 * One-method callback that takes the page's returned data as a string.
 */
package jsbridge;

/**
 * Gets what the page's JavaScript hands back for a call from the app.
 */
public interface ActorAction {
    void onResult(String data);
}
