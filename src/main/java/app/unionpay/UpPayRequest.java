/*
 * The class has only setters, so its values are read out by field-based serialization, where each
 * field name below becomes the JSON key. Renaming a field therefore changes the request.
 */
package app.unionpay;

/**
 * The request the Payeco plugin takes (extra "upPay.Req"), as JSON of these fields.
 */
public class UpPayRequest {
    /**
     * The only field here that has no counterpart among OrderInfo's fields.
     */
    private String apiName;
    private String merchantId;
    private String merchantName;
    private String transTimeout;
    private String sign;
    private String orderTime;
    private String publicCert;
    private String orderDesc;
    private String backEndUrl;
    private String orderAmount;
    private String orderId;

    public void setApiName(String value) { apiName = value; }
    public void setMerchantId(String value) { merchantId = value; }
    public void setMerchantName(String value) { merchantName = value; }
    public void setTransTimeout(String value) { transTimeout = value; }
    public void setSign(String value) { sign = value; }
    public void setOrderTime(String value) { orderTime = value; }
    public void setPublicCert(String value) { publicCert = value; }
    public void setOrderDesc(String value) { orderDesc = value; }
    public void setBackEndUrl(String value) { backEndUrl = value; }
    public void setOrderAmount(String value) { orderAmount = value; }
    public void setOrderId(String value) { orderId = value; }
}
