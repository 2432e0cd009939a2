/*
 * Runnable that reads the card list through the engine's card reader and delivers it to the
 * engine's handler as a message with what 1 and the list in obj; with no handler the result is
 * dropped.
 */
package app.payment;

import android.os.Message;

import java.util.ArrayList;

public final class CardQueryTask implements Runnable {
    public final CardEngine engine;

    public CardQueryTask(CardEngine cardEngine) {
        this.engine = cardEngine;
    }

    @Override
    public final void run() {
        LogUtils.d("UPCardEngine", " sd_return : 1");

        ArrayList<CardInfo> cardList = CardEngine.getCardReader(this.engine).readCards();
        if (CardEngine.getHandler(this.engine) != null) {
            Message message = CardEngine.getHandler(this.engine).obtainMessage(1, cardList);
            CardEngine.getHandler(this.engine).sendMessage(message);
        }
    }
}
