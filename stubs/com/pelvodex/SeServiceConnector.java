package com.pelvodex;

/**
 * Stand-in for the card-pay plugin's SE service connection (the plugin and the device's secure
 * element can't be had): it holds the listener that is told when the connection changes.
 */
public class SeServiceConnector {
    public Object listener;

    public SeServiceConnector(Object listener) {
        this.listener = listener;
    }

    public static Object getListener(SeServiceConnector connector) {
        return connector.listener;
    }
}
