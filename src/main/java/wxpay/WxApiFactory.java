/*
 * Builds WxApi instances: createApi delegates with signature checking turned off, and
 * createApiWithSignatureCheck logs the app id and the flag, then returns a new WxApiImpl.
 */
package wxpay;

import android.content.Context;

import app.payment.LogUtils;

public class WxApiFactory
{

    public WxApiFactory()
    {
    }

    public static WxApi createApi(Context context, String wxAppId)
    {
        return createApiWithSignatureCheck(context, wxAppId, false);
    }

    public static WxApi createApiWithSignatureCheck(Context context, String wxAppId, boolean checkSignature)
    {
        LogUtils.d("MicroMsg.PaySdk.WXFactory", "createWXAPI, appId = " + wxAppId + ", checkSignature = " + checkSignature);
        return new WxApiImpl(context, wxAppId, checkSignature);
    }
}
