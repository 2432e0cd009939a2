package app.location;

/**
 * Stand-in for the Baidu location SDK's service (outside code): refresh() and shutdown() do
 * nothing here.
 */
public class LocationService {
    public void refresh() {
    }

    public static void shutdown(LocationService service) {
    }
}
