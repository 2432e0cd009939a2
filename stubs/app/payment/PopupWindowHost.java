package app.payment;

import android.view.View;

/**
 * Stand-in for the card-pay plugin page that hosts a popup (the plugin can't be had): it holds
 * the container view and the height it had before the popup opened.
 */
public class PopupWindowHost {
    public View container;
    public int containerHeight;

    public static View getContainer(PopupWindowHost host) {
        return host.container;
    }

    public static int getContainerHeight(PopupWindowHost host) {
        return host.containerHeight;
    }
}
