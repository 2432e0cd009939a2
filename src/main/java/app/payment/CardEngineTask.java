/*
 * Fetches the card list from the engine's card manager while holding the engine's lock, then posts
 * it to the engine's handler as message code 2.
 */
package app.payment;

import android.os.Message;

import java.util.ArrayList;

public final class CardEngineTask implements Runnable
{
    public final CardEngine cardEngine;

    public CardEngineTask(CardEngine d)
    {
        cardEngine = d;
    }

    @Override
    public final void run()
    {
        synchronized (cardEngine)
        {
            LogUtils.d("UPCardEngine", " cmcc_return : 2");
            ArrayList<CardItem> arraylist = CardEngine.getCardManager(cardEngine).getCardList();
            // With no handler the list is fetched and then dropped; the handler is looked up
            // afresh for each use.
            if (CardEngine.getHandler(cardEngine) != null)
            {
                Message message = CardEngine.getHandler(cardEngine).obtainMessage(2, arraylist);
                CardEngine.getHandler(cardEngine).sendMessage(message);
            }
        }
    }
}
