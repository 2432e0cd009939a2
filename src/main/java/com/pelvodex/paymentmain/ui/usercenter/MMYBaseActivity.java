/*
 * Base activity that hides the title bar. When a subclass returns a non-empty layout name, it sets
 * that layout through ResourceUtil by name and then calls initViews before initData; with the
 * default empty name, none of these steps run.
 */
package com.pelvodex.paymentmain.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import app.payment.ResourceUtil;

public class MMYBaseActivity extends Activity {

    public void initViews() {
    }

    public void loadLayout(String layoutname) {
        setContentView(ResourceUtil.getLayoutId(layoutname));
    }

    public String getLayoutName() {
        return "";
    }
    public void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must run before setContentView in loadLayout, because Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String layoutname = getLayoutName();
        if (!TextUtils.isEmpty(layoutname)) {
            loadLayout(layoutname);
            initViews();
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
