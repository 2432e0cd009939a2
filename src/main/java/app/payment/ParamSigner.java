/*
 * Builds the parameter map of an app-pay order and turns that map into two texts: a URL-encoded
 * query string, and a "sign=" part that holds the RSA2 signature of the same pairs with their raw
 * values. Call buildParams first, then pass the same map to toQueryString and encrypt. The map is
 * a TreeMap, so both texts list the keys in the same sorted order, and the signature covers
 * exactly the pairs the query carries.
 */
package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Alipay app-pay order string (alipay.trade.app.pay, RSA2): the order's parameters, their
 * query text and their signature.
 */
public class ParamSigner {
    public static Map<String, String> buildParams(String appId, String price, String subject, String body,
                                                  String orderId, String notifyUrl) throws JSONException {
        // A TreeMap iterates its keys in sorted order, and the query and the signed content both
        // depend on that order; with a map of some other kind the two methods would still agree
        // with each other, but the keys would come out in that map's own order.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", "RSA2");
        params.put("version", "1.0");
        params.put("notify_url", notifyUrl);
        // The time comes from the device clock at the moment the map is built. Locale.US keeps the
        // digits ASCII whatever the device language is.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // biz_content is a JSON text stored as a single value. toQueryString URL-encodes it as a
        // whole, while encrypt signs it exactly as written.
        params.put("biz_content", new JSONObject().put("timeout_express", "30m")
                .put("product_code", "QUICK_MSECURITY_PAY").put("total_amount", price).put("subject", subject)
                .put("body", body).put("out_trade_no", orderId).toString());
        return params;
    }

    /** key=value pairs in key order, the values URL-encoded. */
    public static String toQueryString(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of throwing, so a
            // missing argument is sent as that word.
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return text.toString();
    }

    /** "sign=…": the RSA2 signature of the plain key=value pairs in key order, URL-encoded. */
    public static String encrypt(Map<String, String> params, String rsaPrivateKey) throws Exception {
        // Unlike toQueryString, this joins the pairs without URL-encoding the values, so the
        // signature covers the plain text.
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(entry.getValue());
        }
        // Only the signature itself is URL-encoded, because its Base64 form can hold characters
        // such as '+' and '/'.
        return "sign=" + URLEncoder.encode(String.valueOf(RsaSigner2.sign(content.toString(), rsaPrivateKey)), "UTF-8");
    }
}
