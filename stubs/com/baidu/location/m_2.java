package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's manager (outside code): h() starts a location request,
 * which here does nothing.
 */
public class m_2 {
    public static void h(m_2 manager) {
    }
}
