/*
 * TimerTask whose each run calls the static UserInfoService.sendInfoPeriodically with the service
 * given to its constructor.
 */
package app.payment;

import com.mo9.lib.statistics.service.UserInfoService;

import java.util.TimerTask;

public final class UserInfoTimerTask extends TimerTask {

    public UserInfoService service;

    public UserInfoTimerTask(UserInfoService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        UserInfoService.sendInfoPeriodically(this.service);
    }
}
