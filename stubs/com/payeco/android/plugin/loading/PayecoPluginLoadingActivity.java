package com.payeco.android.plugin.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Payeco pay plugin's loading screen, which can't be had: no payment is made; it
 * opens and is cancelled at once, and sends the cancel (payState failed) as the broadcast its caller
 * named in the extra "Broadcast".
 */
public class PayecoPluginLoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent(getIntent().getStringExtra("Broadcast")).setPackage(getPackageName())
                .putExtra("payState", "failed").putExtra("payFailedMsg", "支付已取消"));
        finish();
    }
}
