/*
 * Holds one click callback. getCallback returns null until setCallback has run, so a caller must
 * check it before calling handleClick.
 */
package app.form;

/**
 * Hands clicks in a form's window to the callback set on it.
 */
public final class WindowController {
    public Callback callback;

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static Callback getCallback(WindowController controller) {
        return controller.callback;
    }

    public interface Callback {
        void handleClick();
    }
}
