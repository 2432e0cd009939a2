package app.payment;

/**
 * Endpoint addresses built from AppConfig server roots when the class is initialized.
 */
public class ApiUrls {

    static {
        // The built string is discarded, so this block only forces AppConfig to be read.
        new StringBuilder().append(AppConfig.payServer).append("/payment/wechat/get_order_qrcode.php");
    }

    public static final String WECHAT_ORDER_URL = AppConfig.payServer + "/payment/wechat/get_order_v2.php";


    public static final String MYCARD_CARD_INFO_URL = AppConfig.payServer + "/payment/mycard/getcardinfo.php";
    public static final String SALE_INFO_URL        = AppConfig.payServer + "/payment/pelvodex/getsaleinfo.php";
    public static final String BIND_PHONE_URL       = AppConfig.payServer + "/payment/pelvodex/getbindphoneinfo.php";

    /**
     * These voucher addresses are not final and can be reassigned at runtime.
     */
    public static String VOUCHER_URL         = AppConfig.payServer + "/payment/mayivoucher/getvoucher.php";
    public static String VOUCHER_DETAILS_URL = AppConfig.payServer + "/payment/mayivoucher/getVoucherDetails.php";
    public static String VOUCHER_LOG_URL     = AppConfig.payServer + "/payment/mayivoucher/getvoucherlog.php";

    public static String USE_VOUCHER_URL     = AppConfig.payServer + "/?s=Index/useVoucher";

    public static final String COUPON_URL = AppConfig.promoteServer + "/payment/promote/coupon";
}
