package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay task, which can't be had: no payment is made; every order
 * comes back as cancelled by the user (resultStatus 6001).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Returns at once and ignores both arguments, while Alipay's payV2 blocks the calling thread
     * while its pay screen runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
