package com.mo9.lib.statistics.service;

/**
 * Stand-in for the mo9 statistics SDK's user-info service, which can't be had: the timer task
 * hands it the service to send the device's user info; the stand-in sends nothing.
 */
public class UserInfoService {
    public static void sendInfoPeriodically(UserInfoService service) {
    }
}
