package order;

import java.util.ArrayList;

import app.payment.CardInfo;

/**
 * Stand-in for the card-pay plugin's order page state (the plugin can't be had; the project's code
 * names it OrderState and PayController). It keeps the cards found on the device and records the
 * resets, reloads and state changes asked of it.
 */
public class OrderState {
    public ArrayList<CardInfo> cardList;
    public int resets;
    public int reloads;
    public int stateChanges;
    public boolean cardsReady;

    public void reset() {
        resets++;
    }

    public void reload() {
        reloads++;
    }

    public void onStateChanged() {
        stateChanges++;
    }

    public static void onCardsReady(OrderState state) {
        state.cardsReady = true;
    }
}
