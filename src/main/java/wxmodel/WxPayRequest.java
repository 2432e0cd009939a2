/*
 * Plain holder of the seven string fields of a signed prepaid pay order, with no checks; unset
 * fields stay null.
 */
package wxmodel;

/**
 * A pay request for the WeChat app: the fields of the prepaid order the server signed.
 */
public class WxPayRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
