/*
 * Groups constant texts and event names that the card-pay pages use, kept in a nested holder
 * class.
 */
package app.payment;

/**
 * Texts of the select fields, and the events that the card-pay pages hand to their tracker.
 */
public final class Strings {

    public static final class TrackEvents {
        public static final TrackEvents instance = new TrackEvents();
        /**
         * These two texts are copied from PaymentConstants.current when TrackEvents loads, so a
         * later change to current does not reach them.
         */
        public static String defaultText = PaymentConstants.current.pleaseSelect;
        public static String labelText = PaymentConstants.current.certificateType;
        public static final String SUBMIT = "submit";
        public static final String OPEN_URL = "open_url";
        public static final String ACTION_CLICK = "action_click";
        public final String payEvent = "pay";
    }
}
