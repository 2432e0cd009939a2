/*
 * Holds the server endpoints and action names the payment module uses, as public static strings
 * built from ServerConfig's base addresses. Static initializers build them once, when the class
 * loads. If ServerConfig changes later, these strings keep the old hosts until refreshUrls
 * reassigns them from the current addresses. getInstance also initializes ResourceUtil on each
 * call.
 */
package solnefen;

import android.content.Context;

import app.payment.ResourceUtil;
import app.payment.ServerConfig;

public class UrlConfig {

    /**
     * Static fields initialize in text order, so userCenterUrl must stay above personUrl, which
     * appends "?m=Person" to it.
     */
    public static String userCenterUrl = ServerConfig.baseUrl + "/user/index.php";
    public static String personUrl = userCenterUrl + "?m=Person";

    /**
     * Every payment URL below is built from this prefix. With a base address B the prefix is
     * "B/payment/", and payTypeUrl becomes "B/payment/common/paytype.php".
     */
    public static String paymentBaseUrl = ServerConfig.baseUrl + "/payment/";
    /**
     * This endpoint is a fixed address and does not follow ServerConfig.
     */
    public static String changeOrderUrl = "http://change.19ego.cn/pgworder/orderdirect.do";
    public static String payTypeUrl = paymentBaseUrl + "common/paytype.php";

    /**
     * Each order, notify and return URL appends a channel folder and a script name to the payment
     * prefix.
     */
    public static String payeco2OrderUrl = paymentBaseUrl + "payeco2/get_order.php";
    public static String pay19OrderUrl = paymentBaseUrl + "19pay/get_order.php";
    public static String jnetOrderUrl = paymentBaseUrl + "jnet/get_order.php";
    public static String alipayOrderUrl = paymentBaseUrl + "alipay/get_order.php";
    public static String chinapayOrderUrl = paymentBaseUrl + "chinapay/get_order.php";
    public static String mo9OrderUrl = paymentBaseUrl + "mo9_new/get_order.php";

    public static String pay19NotifyUrl = paymentBaseUrl + "19pay/notify_url.php";
    public static String alipayNotifyUrl = paymentBaseUrl + "alipay/new_notify_url.php";
    public static String payecoNotifyUrl = paymentBaseUrl + "payeco/notify_url.php";
    public static String payeco2NotifyUrl = paymentBaseUrl + "payeco2/notify_url.php";


    public static String alipayReturnUrl = paymentBaseUrl + "alipay/return_data.php";
    public static String pay19ReturnUrl = paymentBaseUrl + "19pay/return_data.php";
    public static String payecoReturnUrl = paymentBaseUrl + "payeco/return_data.php";
    public static String chinapayReturnUrl = paymentBaseUrl + "chinapay/return_data.php";
    public static String wechatReturnUrl = paymentBaseUrl + "wechat/return_data.php";
    public static String jnetReturnUrl = paymentBaseUrl + "jnet/return_data.php";
    public static String payeco2ReturnUrl = paymentBaseUrl + "payeco2/return_data.php";
    public static String mo9ReturnUrl = paymentBaseUrl + "mo9_new/return_data.php";

    public static String coinProcessUrl = ServerConfig.baseUrl + "/?s=Index/processcoin";
    /**
     * The unprefixed strings below are bare action names, unlike the URLs built from server
     * addresses.
     */
    public static String coinGetAction = "getmycoin";
    public static String coinUseAction = "usemycoin";
    public static String coinAddAction = "addmycoin";
    public static String orderQueryAction = "getmyorder";
    public static String confirmPayAction = "confirmpay";
    public static String myCardAction = "mycard";
    public static String payPassAction = "setpaypass";
    /**
     * Built from ServerConfig.mobileBaseUrl rather than baseUrl.
     */
    public static String retrievePassUrl = ServerConfig.mobileBaseUrl + "/m/?a=retrievepass&isapp=true";

    /**
     * Both start as null here, and refreshUrls sets them back to null.
     */
    public static String reservedUrlOne = null;
    public static String reservedUrlTwo = null;

    public static String chargeListAction = "getchargelist";
    public static String payListAction = "getpaylist";
    public static String processCoinUrl = ServerConfig.baseUrl + "/index.php?m=index&a=processcoin";
    public static String questionAction = "question";
    public static String aboutUsAction = "aboutus";
    public static String coinProcessV2Url = ServerConfig.baseUrl + "/index.php?a=processcoin";

    /**
     * passwdManageUrl and incrementUrl use ServerConfig.apiBaseUrl, a third base address.
     */
    public static String passwdManageUrl = ServerConfig.apiBaseUrl + "/user/ucenter/passwdManage";

    public static String myCardPayUrl = ServerConfig.baseUrl + "/payment/mycard/pay.php";
    public static String incrementUrl = ServerConfig.apiBaseUrl + "/api/sdkmanage/increment";

    /**
     * The context is ignored, since the URLs live in static fields and not in the instance.
     */
    public UrlConfig(Context context) {
    }

    /**
     * ResourceUtil.init runs on every call, before the null check, not only when the instance is
     * first created.
     */
    public static UrlConfig getInstance(Context context) {
        ResourceUtil.init(context);

        if (instance == null) {
            instance = new UrlConfig(context);
        }

        return instance;
    }

    public static UrlConfig instance;

    // Rebuilds every URL from the current server addresses
    public void refreshUrls() {
        // Refreshes in the same order as the static initializers. Each prefix is rebuilt before
        // the URLs that append to it; otherwise those URLs would keep the old address.
        userCenterUrl = ServerConfig.baseUrl + "/user/index.php";
        personUrl = userCenterUrl + "?m=Person";

        paymentBaseUrl = ServerConfig.baseUrl + "/payment/";
        // Reset to the same fixed address, so it does not depend on ServerConfig.
        changeOrderUrl = "http://change.19ego.cn/pgworder/orderdirect.do";
        payTypeUrl = paymentBaseUrl + "common/paytype.php";

        payeco2OrderUrl = paymentBaseUrl + "payeco2/get_order.php";
        pay19OrderUrl = paymentBaseUrl + "19pay/get_order.php";
        jnetOrderUrl = paymentBaseUrl + "jnet/get_order.php";
        alipayOrderUrl = paymentBaseUrl + "alipay/get_order.php";
        chinapayOrderUrl = paymentBaseUrl + "chinapay/get_order.php";
        mo9OrderUrl = paymentBaseUrl + "mo9_new/get_order.php";

        pay19NotifyUrl = paymentBaseUrl + "19pay/notify_url.php";
        alipayNotifyUrl = paymentBaseUrl + "alipay/new_notify_url.php";
        payecoNotifyUrl = paymentBaseUrl + "payeco/notify_url.php";
        payeco2NotifyUrl = paymentBaseUrl + "payeco2/notify_url.php";


        alipayReturnUrl = paymentBaseUrl + "alipay/return_data.php";
        pay19ReturnUrl = paymentBaseUrl + "19pay/return_data.php";
        payecoReturnUrl = paymentBaseUrl + "payeco/return_data.php";
        chinapayReturnUrl = paymentBaseUrl + "chinapay/return_data.php";
        wechatReturnUrl = paymentBaseUrl + "wechat/return_data.php";
        jnetReturnUrl = paymentBaseUrl + "jnet/return_data.php";
        payeco2ReturnUrl = paymentBaseUrl + "payeco2/return_data.php";
        mo9ReturnUrl = paymentBaseUrl + "mo9_new/return_data.php";

        coinProcessUrl = ServerConfig.baseUrl + "/?s=Index/processcoin";
        coinGetAction = "getmycoin";
        coinUseAction = "usemycoin";
        coinAddAction = "addmycoin";
        orderQueryAction = "getmyorder";
        confirmPayAction = "confirmpay";
        myCardAction = "mycard";
        // Uses ServerConfig.mobileBaseUrl, as the initializer does.
        retrievePassUrl = ServerConfig.mobileBaseUrl +"/m/?a=retrievepass&isapp=true";

        // The two reserved fields are cleared back to null on every refresh.
        reservedUrlOne = null;
        reservedUrlTwo = null;

        chargeListAction = "getchargelist";
        payListAction = "getpaylist";
        processCoinUrl = ServerConfig.baseUrl + "/index.php?m=index&a=processcoin";
        questionAction = "question";
        aboutUsAction = "aboutus";
        coinProcessV2Url = ServerConfig.baseUrl + "/index.php?a=processcoin";

        // The apiBaseUrl endpoints are rebuilt last; nothing else in this method depends on them.
        passwdManageUrl = ServerConfig.apiBaseUrl + "/user/ucenter/passwdManage";

        myCardPayUrl = ServerConfig.baseUrl + "/payment/mycard/pay.php";
        incrementUrl = ServerConfig.apiBaseUrl + "/api/sdkmanage/increment";
    }
}
