package app.payment;

/**
 * Stand-in for the card-pay plugin's record of a bank card found on the device (the plugin can't
 * be had).
 */
public class CardInfo {
    public final String number;

    public CardInfo(String number) {
        this.number = number;
    }
}
