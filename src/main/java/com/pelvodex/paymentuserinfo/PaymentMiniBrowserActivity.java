/*
 * Opens an in-app browser page from the launching intent's extras. The title and the page address
 * are read each time the activity is created.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;

import ui.usercenter.MiniBrowserView;

/**
 * The SDK's in-app browser screen: the MiniBrowserView on the page of the extra "url", under the
 * title of the extra "title".
 */
public class PaymentMiniBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // getStringExtra gives null when an extra is absent, and that null is passed on as is. The
        // activity serves as both the view's context and its third argument.
        setContentView(new MiniBrowserView(this, getIntent().getStringExtra("url"), this));
    }
}
