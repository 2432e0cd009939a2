/*
 * Every method ignores its arguments and returns a fixed false or zero.
 */
package wxpay;

import android.content.Context;

import wxmodel.WxPayRequest;

/**
 * Stand-in for the WeChat OpenSDK's API object, which can't be had: the WeChat app is never
 * installed here, so it is not ready, has no API level, and no pay request is sent.
 */
public class WxApiImpl implements WxApi {
    public WxApiImpl(Context context, String appId, boolean checkSignature) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean registerApp(String appid) {
        return false;
    }

    @Override
    public boolean sendPayRequest(WxPayRequest payRequest) {
        return false;
    }
}
