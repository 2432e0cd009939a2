package account;

/**
 * The game's listener for SDK events.
 */
public interface EventReporter {
    void reportEvent(String eventId, String category, String addition, String content);
}
