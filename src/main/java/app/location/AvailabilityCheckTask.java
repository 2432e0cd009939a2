/*
 * Runnable that calls refresh on its LocationService when run, but only if the static ar.i() check
 * returns true at that moment.
 */
package app.location;

import com.baidu.location.ar;

public class AvailabilityCheckTask implements Runnable {

    public final LocationService service;

    public AvailabilityCheckTask(LocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (ar.i()) {
            this.service.refresh();
        }
    }
}
