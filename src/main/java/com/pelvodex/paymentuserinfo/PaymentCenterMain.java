/*
 * Shows the user-centre panel as the activity's whole content. The panel is built with this
 * activity as its context, and onCreate keeps no other state.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;

import ui.usercenter.UsercenterLayout;

/**
 * The SDK's account centre: the user-centre panel (records, settings, about, logout) of the user
 * who is logged in. The float menu's account item and the user-centre window's settings icon start it.
 */
public class PaymentCenterMain extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UsercenterLayout(this));
    }
}
