/*
 * Pairs a plain success-and-message value with the callback interface that card-pay rows use to
 * report picks, busy state, messages and field changes.
 */
package result;

/**
 * The outcome of a form step, and the listener that the rows of a card-pay page report to.
 */
public final class Result {

    public interface ChangeListener {
        void onResult(ResultValue value);

        void setBusy(boolean busy);

        void onMessage(String message);

        void onValueChanged(String fieldId, String value);
    }

    /**
     * Immutable: both fields are final and set once.
     */
    public static final class ResultValue {
        public final boolean success;
        public final String message;

        public ResultValue(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
