package com.unionpay.mobile.android.net;

/**
 * Stand-in for the card-pay plugin's native certificate names (the native library can't be had):
 * it gives the three issuer and subject names that are set on it, none by default, so no
 * certificate passes the pin until a name is set.
 */
public class HttpNative {
    public static final HttpNative instance = new HttpNative();
    public final String[] issuers = new String[3];
    public final String[] subjects = new String[3];

    public static HttpNative a() {
        return instance;
    }

    public String getIssuer(int index) {
        return issuers[index];
    }

    public String getSubject(int index) {
        return subjects[index];
    }
}
