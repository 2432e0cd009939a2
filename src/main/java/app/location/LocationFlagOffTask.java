/*
 * Runnable that, when run, calls update on its LocationUpdater with the entry's key and false; the
 * key is read at run time.
 */
package app.location;

public class LocationFlagOffTask implements Runnable {

    public final LocationUpdater receiver;
    public final LocationEntry data;

    public LocationFlagOffTask(LocationUpdater receiver, LocationEntry data) {
        this.receiver = receiver;
        this.data = data;
    }

    @Override
    public void run() {
        this.receiver.update(this.data.getKey(), false);
    }
}
