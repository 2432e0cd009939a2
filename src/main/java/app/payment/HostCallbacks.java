/*
 * Routes confirm and cancel into the wrapped CardEngine. Confirm sets its state at once, while
 * cancel is queued on its handler.
 */
package app.payment;

import android.os.Message;

public final class HostCallbacks implements ConfirmCallback {
    public final CardEngine host;

    public HostCallbacks(CardEngine cardEngine) {
        this.host = cardEngine;
    }

    @Override
    public final void onConfirm() {
        CardEngine.setState(this.host, 2);
    }

    @Override
    public final void onCancel() {
        // The message has what 2 and no object, so it is handled later on the handler's thread,
        // not inside this call.
        Message msg = CardEngine.getHandler(this.host).obtainMessage(2, null);
        CardEngine.getHandler(this.host).sendMessage(msg);
    }
}
