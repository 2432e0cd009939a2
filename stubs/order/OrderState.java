/*
 * Holds a card list; its other methods do nothing.
 */
package order;

import java.util.ArrayList;

import app.payment.CardInfo;

/**
 * Stand-in for the card-pay plugin's order page state (the plugin can't be had; the project's code
 * names it OrderState and PayController). It keeps the cards found on the device.
 */
public class OrderState {
    public ArrayList<CardInfo> cardList;

    public void reset() {
    }

    public void reload() {
    }

    public void onStateChanged() {
    }

    public static void onCardsReady(OrderState state) {
    }
}
