package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay UPPay plugin's pay screen, which can't be had: no payment is made; it
 * opens and is cancelled at once, and returns the result (result code 1) to the activity that
 * started it: respCode "02", not paid, with its message in respMsg.
 */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(1, new Intent().putExtra("respCode", "02").putExtra("respMsg", "支付已取消"));
        finish();
    }
}
