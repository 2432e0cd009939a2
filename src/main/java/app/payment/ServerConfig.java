/*
 * Keeps the base URLs that the SDK uses in static fields. All of them start from a server named by
 * a system property, or from the built-in default. init then replaces them with the domains saved
 * in the SDK's preferences, seeds the domain-service entry when none is saved, and finally has
 * UrlConfig rebuild its addresses. The four setters each write one group of fields, so those
 * fields always change together.
 */
package app.payment;

import android.content.Context;

import solnefen.PrefsStore;
import solnefen.UrlConfig;

/**
 * The SDK server's addresses. The domains that the domain service hands out are kept in the SDK's
 * preferences; until there are some, the setting {@value #SERVER_SETTING} (a system property, which a run
 * or a test sets to a server of its own) names the one server, else {@value #DEFAULT_SERVER}.
 */
public class ServerConfig {
    public static final String SERVER_SETTING = "sdk.server";
    public static final String DEFAULT_SERVER = "http://sdk.host.example";
    public static final String DOMAIN_SERVICE_PATH = "/api/other/sdkdomain";

    /** u_domain: user centre and coin calls. */
    public static String baseUrl = server();
    /** payapi_domain: the API. */
    public static String apiBaseUrl = baseUrl;
    public static String apiHost = baseUrl;
    /** pay_domain: orders and coupons. */
    public static String paymentBaseUrl = baseUrl;
    public static String defaultUrl = baseUrl;
    public static String promoteUrl = baseUrl;
    /** m_domain: the mobile site. */
    public static String mobileBaseUrl = baseUrl;
    public static String chargeUrl = baseUrl;
    public static String marketHost = baseUrl;
    /**
     * For example, with no property set this is DEFAULT_SERVER followed by /api/other/sdkdomain.
     */
    public static String spareDomainApi = baseUrl + DOMAIN_SERVICE_PATH;

    private static String server() {
        // The property is read on every call, so a value set before init still takes effect after
        // the class has loaded.
        return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
    }

    /**
     * Loads the stored domains (the setting where none is stored) and rebuilds UrlConfig's addresses.
     */
    public static void init(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        String server = server();
        // Both spare entries are written only on the first run, or whenever the main one is empty,
        // so a domain-service address saved later is not overwritten.
        if (prefs.getString("spare_sdkdomain_api", "").length() == 0) {
            prefs.putString("spare_sdkdomain_api", server + DOMAIN_SERVICE_PATH);
            prefs.putString("spare_sdkdomain_api_one", server + DOMAIN_SERVICE_PATH);
        }
        setSpareDomainApi(prefs.getString("spare_sdkdomain_api", ""));
        // For each domain that was never saved, the current server setting is used instead.
        setUDomain(prefs.getString("u_domain", server));
        setPayapiDomain(prefs.getString("payapi_domain", server));
        setPayDomain(prefs.getString("pay_domain", server));
        setMDomain(prefs.getString("m_domain", server));
        // This runs after every setter, so whatever it reads from this class already holds the
        // domains just loaded.
        UrlConfig.getInstance(context).refreshUrls();
    }

    public static void setSpareDomainApi(String url) {
        spareDomainApi = url;
    }

    public static void setUDomain(String domain) {
        baseUrl = domain;
    }

    public static void setPayapiDomain(String domain) {
        apiBaseUrl = domain;
        apiHost = domain;
    }

    public static void setPayDomain(String domain) {
        paymentBaseUrl = domain;
        defaultUrl = domain;
        promoteUrl = domain;
    }

    public static void setMDomain(String domain) {
        mobileBaseUrl = domain;
        chargeUrl = domain;
        marketHost = domain;
    }
}
