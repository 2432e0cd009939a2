/*
 * Gson fills these fields from the pay server's JSON using the keys in @SerializedName, so some
 * Java names differ from the wire keys. The order amount, order id and result code have only
 * getters, so in the code shown they get their values only from deserialization.
 */
package app.unionpay;

import com.google.gson.annotations.SerializedName;

/**
 * The bank-card order the pay server returns for the Payeco plugin, in the field names of the
 * order the cashier sends (merchantOrderId, merchantOrderAmt …) plus the server's result code.
 */
public class OrderInfo {
    @SerializedName("merchantId") private String merchantId;
    @SerializedName("merchantName") private String merchantName;
    @SerializedName("merchantPublicCert") private String publicCert;
    /**
     * Wire keys are matched case-sensitively. merchantsign, merchanttransTimeout and
     * merchantbackEndUrl have a lowercase letter after "merchant", unlike the other keys, and they
     * must stay that way to match.
     */
    @SerializedName("merchantsign") private String sign;
    @SerializedName("merchanttransTimeout") private String transTimeout;
    @SerializedName("merchantOrderTime") private String orderTime;
    @SerializedName("merchantOrderDesc") private String orderDesc;
    /**
     * Arrives under the key merchantbackEndUrl but is exposed here as notifyUrl.
     */
    @SerializedName("merchantbackEndUrl") private String notifyUrl;
    @SerializedName("merchantOrderAmt") private String orderAmount;
    @SerializedName("merchantOrderId") private String orderId;
    /**
     * A key missing from the JSON leaves its field null, so getResultCode returns null when the
     * server sent no respCode.
     */
    @SerializedName("respCode") private String resultCode;

    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String value) { merchantId = value; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String value) { merchantName = value; }
    public String getPublicCert() { return publicCert; }
    public void setPublicCert(String value) { publicCert = value; }
    public String getSign() { return sign; }
    public void setSign(String value) { sign = value; }
    public String getTransTimeout() { return transTimeout; }
    public void setTransTimeout(String value) { transTimeout = value; }
    public String getOrderTime() { return orderTime; }
    public void setOrderTime(String value) { orderTime = value; }
    public String getOrderDesc() { return orderDesc; }
    public void setOrderDesc(String value) { orderDesc = value; }
    public String getNotifyUrl() { return notifyUrl; }
    public void setNotifyUrl(String value) { notifyUrl = value; }
    public String getOrderAmount() { return orderAmount; }
    public String getOrderId() { return orderId; }
    public String getResultCode() { return resultCode; }
}
