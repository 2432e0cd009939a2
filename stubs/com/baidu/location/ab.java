package com.baidu.location;

/**
 * Stand-in for an internal of the Baidu location SDK (outside code): its "started" flag, which
 * LocationStartTask reads. Nothing starts the SDK here, so it stays false until set.
 */
public class ab {
    public static boolean f;
}
