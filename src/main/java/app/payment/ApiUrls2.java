/*
 * Holds the server endpoint URLs as public static strings, each made by appending a fixed path to
 * ServerConfig.baseUrl. All are computed once, when this class is first initialized, so a later
 * change to baseUrl does not reach them unless they are reassigned.
 */
package app.payment;

public class ApiUrls2 {
    public static String addIdentityUrl;
    public static String loginCodeUrl;
    public static String loginUrl;
    public static String multiAccountUrl;
    public static String switchAccountUrl;
    public static String systemUrl;
    public static String idCardAuthUrl = ServerConfig.baseUrl + "/api/sdkmanage/idcardauth";
    public static String smsUrl = ServerConfig.baseUrl + "/api/sms/index";

    static {
        loginUrl = ServerConfig.baseUrl + "/user/index/login";
        loginCodeUrl = ServerConfig.baseUrl + "/user/index/logincode";
        multiAccountUrl = ServerConfig.baseUrl + "/user/index/multaccount";
        switchAccountUrl = ServerConfig.baseUrl + "/user/index/switchaccount";
        systemUrl = ServerConfig.baseUrl + "/user/system/index";
        addIdentityUrl = ServerConfig.baseUrl + "/user/index/addidentity";
    }
}
