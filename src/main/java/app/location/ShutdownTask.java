/*
 * Runnable that passes its LocationService to the static LocationService.shutdown each time it is
 * run.
 */
package app.location;

public class ShutdownTask implements Runnable {

    public final LocationService service;

    public ShutdownTask(LocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LocationService.shutdown(this.service);
    }
}
