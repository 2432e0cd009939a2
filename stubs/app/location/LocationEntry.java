package app.location;

/**
 * Stand-in for a listener record of the Baidu location SDK (outside code): its key.
 */
public class LocationEntry {
    private final String key;

    public LocationEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
