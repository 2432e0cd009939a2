package app.location;

/**
 * Stand-in for the Baidu location SDK's service (outside code): refresh() and shutdown() only
 * record the state they leave it in.
 */
public class LocationService {
    public int refreshes;
    public boolean shutDown;

    public void refresh() {
        refreshes++;
    }

    public static void shutdown(LocationService service) {
        service.shutDown = true;
    }
}
