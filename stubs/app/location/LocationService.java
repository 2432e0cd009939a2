package app.location;

/**
 * Stand-in for the Baidu location SDK's service (outside code): refresh() and shutdown() only
 * record the state they leave it in.
 */
public class LocationService {
    private int refreshes;
    private boolean shutDown;

    public void refresh() {
        refreshes++;
    }

    public static void shutdown(LocationService service) {
        service.shutDown = true;
    }
}
