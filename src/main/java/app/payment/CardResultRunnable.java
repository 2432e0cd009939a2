/*
 * Background job that reads the card list from an engine's store and posts it to the engine's
 * handler as message 8, holding the engine's monitor throughout.
 */
package app.payment;

import android.os.Message;

import java.util.ArrayList;

public final class CardResultRunnable implements Runnable {
    public final CardEngine engine;

    public CardResultRunnable(CardEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        synchronized (this.engine) {
            LogUtils.debug("UPCardEngine", " se_return : 8");
            ArrayList<CardInfo> cards = CardEngine.getCardStore(this.engine).getCards();
            // If the engine has no handler, the card list is read but never delivered.
            if (CardEngine.getHandler(this.engine) != null) {
                Message message = CardEngine.getHandler(this.engine).obtainMessage(8, cards);
                CardEngine.getHandler(this.engine).sendMessage(message);
            }
        }
    }
}
