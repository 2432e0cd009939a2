/*
 * Runnable that calls the static m_2.h with its stored manager, but only if the static flag ab.f
 * is true when it runs.
 */
package app.location;

import com.baidu.location.ab;

public class LocationStartTask implements Runnable {

    public final com.baidu.location.m_2 locationManager;

    public LocationStartTask(com.baidu.location.m_2 locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        if (ab.f) {
            com.baidu.location.m_2.h(this.locationManager);
        }
    }
}
