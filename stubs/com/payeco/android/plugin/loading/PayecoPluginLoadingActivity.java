package com.payeco.android.plugin.loading;

import android.app.Activity;

/**
 * Stand-in for the Payeco pay plugin's loading screen, which can't be had: an empty screen; no
 * payment is made.
 */
public class PayecoPluginLoadingActivity extends Activity {
}
