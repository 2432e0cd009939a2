package app.payment;

/**
 * Stand-in for the card-pay plugin's network state record (the plugin can't be had): code 2 and 3
 * are mobile networks.
 */
public class AppState {
    public int code;
}
