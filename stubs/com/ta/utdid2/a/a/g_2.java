package com.ta.utdid2.a.a;

/**
 * Stand-in for the UTDID SDK's string helper (outside code): a(s) tells whether s is empty.
 */
public class g_2 {
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
