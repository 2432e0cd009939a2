/*
 * One-method callback with no arguments, called when a countdown ends.
 */
package listener;

/**
 * Told when a code countdown (CountdownHelper) reaches its end.
 */
public interface CountdownListener {
    void onCountdownFinish();
}
