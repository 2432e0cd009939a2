package app.payment;

/**
 * Stand-in for the card-pay plugin's display modes (the plugin can't be had).
 */
public class DimensionDefaults {
    public static final int DEFAULT_MODE = 0;
    public static final int OVERRIDE_MODE = 1;
    public static final int TOGGLED_MODE = 2;
}
