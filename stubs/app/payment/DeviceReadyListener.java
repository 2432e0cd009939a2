package app.payment;

import java.util.ArrayList;

/**
 * Stand-in for the card-pay plugin's callback for the cards read from the device (the plugin can't
 * be had).
 */
public interface DeviceReadyListener {
    void onDeviceReady(ArrayList<CardInfo> cards);
}
