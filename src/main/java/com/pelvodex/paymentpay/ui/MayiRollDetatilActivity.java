/*
 * Builds a two-tab screen by stacking two content layouts in one FrameLayout and showing only the
 * one whose tab is clicked. ResourceUtil.init runs before any ResourceUtil lookup, because the
 * layout, view and drawable ids are all found by name through it. The tab controller and show use
 * the same index mapping: 0 is the voucher layout and 1 is the consume layout.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import app.payment.ResourceUtil;
import app.payment.TabController;
import app.prepaid.ConsumeLayout;
import app.prepaid.VoucherLayout;

/**
 * The SDK's voucher screen, which the account centre's pay-record item and the voucher panel's "更多" start:
 * two tabs, the user's vouchers (VoucherLayout) and their use log (ConsumeLayout); each loads its own data.
 */
public class MayiRollDetatilActivity extends Activity {
    public VoucherLayout voucherLayout;
    public ConsumeLayout consumeLayout;
    public TabController tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        setTitle("蚂蚁券明细");
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_rolldetail"));
        FrameLayout content = (FrameLayout) findViewById(ResourceUtil.getId("fl_roll_detail_content"));
        voucherLayout = new VoucherLayout(this);
        consumeLayout = new ConsumeLayout(this);
        content.addView(voucherLayout);
        content.addView(consumeLayout);
        // The order of the titles list fixes the index each tab reports. The remaining arguments
        // are two colours, the pressed drawable and the screen width in pixels.
        tabs = new TabController(this, getWindow().getDecorView(), Arrays.asList("蚂蚁券", "使用记录"),
                Color.parseColor("#333333"), Color.WHITE, ResourceUtil.getDrawableId("pay_tab_press"),
                getResources().getDisplayMetrics().widthPixels);
        tabs.setTabListener(new TabController.OnTabClickListener() {
            @Override
            public void onTabClick(int index, View view) {
                show(index);
            }
        });
        // Calling selectTab(0) and show(0) together at start keeps the highlighted tab and the
        // visible layout in step. Without show(0), both layouts would stay visible and overlap in
        // the FrameLayout.
        tabs.selectTab(0);
        show(0);
    }

    private void show(int index) {
        // Any index other than 0 or 1 hides both layouts.
        voucherLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        consumeLayout.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }
}
