/*
 * Declares the app-side operations: readiness and version checks, app registration, and sending a
 * payment request.
 */
package wxpay;

import wxmodel.WxPayRequest;

public interface WxApi
{

    boolean isReady();

    int getVersion();

    boolean registerApp(String appid);

    boolean sendPayRequest(WxPayRequest payRequest);

}
