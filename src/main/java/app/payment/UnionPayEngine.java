/*
 * Overrides the a step of UPPayEngine to send its message through HttpExecutor. The string from q
 * is set as the body of l(), with a single sid header from p. When execute returns 0, the response
 * text passed through r is returned.
 */
package app.payment;

import android.content.Context;
import android.os.Message;

import com.unionpay.mobile.android.nocard.utils.UPPayEngine;

import java.util.HashMap;

public final class UnionPayEngine extends UPPayEngine {
    public UnionPayEngine(Context context) {
        super(context);
    }

    @Override
    public final String a(String str2) {
        LogUtils.debug("uppay", "post message = " + str2);

        String postData = q(str2);
        l().setBody(postData);

        HashMap<String, String> headers = new HashMap<String, String>(1);
        headers.put("sid", p());

        l().setHeaders(headers);

        HttpExecutor httpExecutor = new HttpExecutor(l());

        int statusCode = httpExecutor.execute();
        String responseData = httpExecutor.getResponseString();

        if (statusCode == 0) {
            String signedMessage = r(responseData);
            LogUtils.log("uppay", "[ response msg ] " + signedMessage);
            return signedMessage;
        }

        // Any nonzero status is sent through n() as message 2 with the status in arg1, and a
        // returns null.
        Message msg = n().obtainMessage(2);
        msg.arg1 = statusCode;
        n().sendMessage(msg);

        return null;
    }
}
