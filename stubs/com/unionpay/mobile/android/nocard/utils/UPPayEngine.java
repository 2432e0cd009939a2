package com.unionpay.mobile.android.nocard.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import app.payment.PacketData;

/**
 * Stand-in for the card-pay plugin's engine (the plugin and its native cipher can't be had). It
 * posts to the url that is set on it (url; runs point it at this machine), sends messages as they
 * are (q and r pass text through: the cipher is native), keeps one session id, and hands its
 * status messages to the handler that is set on it.
 */
public class UPPayEngine {
    public static String url = "http://127.0.0.1:8080/uppay";
    public final Context context;
    public final PacketData request;
    public final String sessionId = UUID.randomUUID().toString();
    public Handler handler;

    public UPPayEngine(Context context) {
        this.context = context;
        this.request = new PacketData(1, url, null);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public String a(String message) {
        return null;
    }

    public String q(String message) {
        return message;
    }

    public String r(String reply) {
        return reply;
    }

    public PacketData l() {
        return request;
    }

    public String p() {
        return sessionId;
    }

    public Handler n() {
        return handler;
    }
}
