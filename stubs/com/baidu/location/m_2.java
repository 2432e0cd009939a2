package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's manager (outside code): h() starts a location request,
 * which here only counts the requests made.
 */
public class m_2 {
    private int requests;

    public static void h(m_2 manager) {
        manager.requests++;
    }
}
