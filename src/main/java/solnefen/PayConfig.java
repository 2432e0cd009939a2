/*
 * Keeps the payment module's shared state as public static fields that other classes read and
 * write directly. These cover version strings, feature switches, login and user details, the
 * current order, coupon data and channel tables.
 */
package solnefen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.ChannelInfo;
import app.model2.UserInfo;

public class PayConfig {
    static {
        sdkVersion = "4.1.5";
        versionCodeText = String.valueOf(415);
        releaseVersion = "2.7.16";
        coreVersion = "1.6.14";
    }

    public static boolean wechatPayEnabled = true;
    public static boolean enableCoinPay = true;
    public static int minVersionCode = 415;
    public static int targetVersionCode = 415;
    /**
     * Fields with no initializer start as false, null or 0 until other code sets them.
     */
    public static boolean testMode;
    public static String channelId = "";
    public static boolean payEnabled;
    public static boolean loggedIn;
    public static boolean debugEnabled;
    public static boolean alipayEnabled = true;
    public static List<UserInfo> loginUsers = new ArrayList<>();

    public static String sdkVersion;
    public static String versionCodeText;
    public static String appId = "";
    public static String appKey = "";
    public static String billUrl = "";
    public static String userArea = "";
    public static String userName = "";

    public static int userLevel = 0;

    public static double discountRate = 100.0;
    public static boolean logEnabled = true;
    public static String forumUrl = "";
    public static String payPassIsSet = "0";
    public static String nickname = "";
    public static String sessionId = "";
    public static String phone = "";
    public static String userToken;

    public static UserInfo currentUser = new UserInfo();

    /**
     * The order fields start unset: payType and couponStatus hold the text "-1", orderId is null
     * and the price is the text "0.00".
     */
    public static String payType = "-1";
    public static String orderId = null;
    public static String productName = "";
    public static String productPrice = "0.00";
    public static String productDesc = "\u672a\u586b\u5199";

    public static String couponStatus = "-1";
    public static String couponId = "";
    public static boolean offlineMode = false;

    public static Map<String, ChannelInfo> channelsById = new HashMap<>();
    public static Map<String, ChannelInfo> channelsByName = new HashMap<>();
    public static List<Integer> channelCodes = new ArrayList<>();

    public static int retryStep = 0;
    public static int pageSize = 1;
    public static int failCount = 0;
    public static int retryInterval = 1;
    public static String fileMd5 = null;

    public static String releaseVersion;
    public static String coreVersion;

    public static boolean sandboxEnabled;

    public static boolean QRDOWNLOADING;

}
