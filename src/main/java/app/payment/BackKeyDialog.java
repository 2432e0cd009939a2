/*
 * A dialog that consumes the back key, so back cannot close it; the owner argument is not kept.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public final class BackKeyDialog extends Dialog {
    public BackKeyDialog(Object owner, Context context) {
        super(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the event handled, so Dialog's default cancel-on-back never runs;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
