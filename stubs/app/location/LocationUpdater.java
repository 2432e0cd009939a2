package app.location;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu location SDK's listener registry (outside code): a flag per listener key,
 * which flush() drops.
 */
public class LocationUpdater {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public void update(String key, boolean on) {
        flags.put(key, on);
    }

    public static void flush(LocationUpdater updater) {
        updater.flags.clear();
    }
}
