/*
 * Runnable that passes its LocationUpdater to the static LocationUpdater.flush each time it is
 * run.
 */
package app.location;

public class LocationFlushTask implements Runnable {

    public final LocationUpdater receiver;

    public LocationFlushTask(LocationUpdater receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        LocationUpdater.flush(this.receiver);
    }
}
