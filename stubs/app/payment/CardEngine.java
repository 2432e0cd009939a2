package app.payment;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Stand-in for the card-pay plugin's card engine (the plugin, its SE/TSM readers and the device
 * can't be had). Its three card sources (the CMCC card manager, the SD card reader and the SE card
 * store) hand out the cards put into them; the engine keeps the handler that gets the results and
 * its state.
 */
public class CardEngine {
    public final CardManager cardManager = new CardManager();
    public final CardReader cardReader = new CardReader();
    public final CardStore cardStore = new CardStore();
    public Handler handler;
    public int state;

    public CardEngine(Handler handler) {
        this.handler = handler;
    }

    public static class CardManager {
        public final ArrayList<CardItem> cards = new ArrayList<CardItem>();

        public ArrayList<CardItem> getCardList() {
            return new ArrayList<CardItem>(cards);
        }
    }

    public static class CardReader {
        public final ArrayList<CardInfo> cards = new ArrayList<CardInfo>();

        public ArrayList<CardInfo> readCards() {
            return new ArrayList<CardInfo>(cards);
        }
    }

    public static class CardStore {
        public final ArrayList<CardInfo> cards = new ArrayList<CardInfo>();

        public ArrayList<CardInfo> getCards() {
            return new ArrayList<CardInfo>(cards);
        }
    }

    public static CardManager getCardManager(CardEngine engine) {
        return engine.cardManager;
    }

    public static CardReader getCardReader(CardEngine engine) {
        return engine.cardReader;
    }

    public static CardStore getCardStore(CardEngine engine) {
        return engine.cardStore;
    }

    public static Handler getHandler(CardEngine engine) {
        return engine.handler;
    }

    public static void setState(CardEngine engine, int state) {
        engine.state = state;
    }
}
