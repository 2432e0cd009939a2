/*
 * Records each tracked event, in call order.
 */
package page;

import java.util.ArrayList;

/**
 * Stand-in for the card-pay plugin's event tracker (the plugin can't be had): it keeps the
 * events handed to it, in order.
 */
public class Tracker {
    public final ArrayList<Object> events = new ArrayList<Object>();

    public void track(Object event) {
        events.add(event);
    }
}
