/*
 * Receives a task's result text on success or its exception.
 */
package app.async;

public interface ResultCallback {
    void onSuccess(String result);
    void onError(Exception error);
}
