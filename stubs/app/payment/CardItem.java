package app.payment;

/**
 * Stand-in for the card-pay plugin's record of a card held by the operator's (CMCC) wallet (the
 * plugin can't be had).
 */
public class CardItem {
    public final String number;

    public CardItem(String number) {
        this.number = number;
    }
}
