package app.payment;

/**
 * Endpoint addresses built from ServerConfig server roots when the class is initialized.
 */
public class ApiUrls {

    static {
        // The built string is discarded, so this block only forces ServerConfig to be read.
        new StringBuilder().append(ServerConfig.paymentBaseUrl).append("/payment/wechat/get_order_qrcode.php");
    }

    public static final String WECHAT_ORDER_URL = ServerConfig.paymentBaseUrl + "/payment/wechat/get_order_v2.php";


    public static final String MYCARD_CARD_INFO_URL = ServerConfig.paymentBaseUrl + "/payment/mycard/getcardinfo.php";
    public static final String SALE_INFO_URL        = ServerConfig.paymentBaseUrl + "/payment/pelvodex/getsaleinfo.php";
    public static final String BIND_PHONE_URL       = ServerConfig.paymentBaseUrl + "/payment/pelvodex/getbindphoneinfo.php";

    /**
     * These voucher addresses are not final and can be reassigned at runtime.
     */
    public static String VOUCHER_URL         = ServerConfig.paymentBaseUrl + "/payment/mayivoucher/getvoucher.php";
    public static String VOUCHER_DETAILS_URL = ServerConfig.paymentBaseUrl + "/payment/mayivoucher/getVoucherDetails.php";
    public static String VOUCHER_LOG_URL     = ServerConfig.paymentBaseUrl + "/payment/mayivoucher/getvoucherlog.php";

    public static String USE_VOUCHER_URL     = ServerConfig.paymentBaseUrl + "/?s=Index/useVoucher";

    public static final String COUPON_URL = ServerConfig.promoteUrl + "/payment/promote/coupon";
}
