package com.baidu.location;

/**
 * Stand-in for an internal of the Baidu location SDK (outside code): whether its location engine
 * is available. The engine is not part of this build, so it never is.
 */
public class ar {
    public static boolean i() {
        return false;
    }
}
