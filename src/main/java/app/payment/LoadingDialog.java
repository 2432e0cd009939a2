/*
 * Holds at most one wait dialog in a static field.
 */
package app.payment;

import android.app.ProgressDialog;

/**
 * The one wait dialog that a web page shows while it loads; the page's client closes it.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void dismissDialog() {
        // Only a dialog that is showing is dismissed, but the reference is always dropped, so the
        // field is null after every call.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
