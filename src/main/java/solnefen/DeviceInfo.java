/*
 * Gathers device and app details as strings and packs them with order fields into one JSON text.
 * Most lookups fall back to an empty string when the package or device query fails, so
 * getMobileInfo can call them all without checks.
 */
package solnefen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The device and app fields that the SDK sends with its calls, and the "mobileinfo" text of an order.
 */
public class DeviceInfo {
    /** The application meta-data that names the distribution channel. */
    public static final String CHANNEL_META_DATA = "channel";

    public static String getImei(Context context) {
        try {
            // Any runtime failure of the device query yields an empty IMEI instead of ending the
            // order text.
            return app.payment.DeviceInfo.getInstance(context).getDeviceId();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getWifiMac(Context context) {
        // Unlike getImei, nothing is caught here; a runtime failure reaches getMobileInfo, whose
        // catch stops adding fields.
        return app.payment.DeviceInfo.getInstance(context).getMacAddress(context);
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns versionCode as decimal text, so 12 becomes "12".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getChannelId(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = app.metaData;
            // The meta-data value may be stored as a number, so it is converted with
            // String.valueOf rather than cast.
            Object channel = metaData == null ? null : metaData.get(CHANNEL_META_DATA);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMobileInfo(Context context, String orderId, String payType, String productName,
                                       String productPrice, String productDesc, String extra) {
        // Passes a null coupon id, which JSONObject.put drops, so the text has no couponId key.
        return getMobileInfo(context, orderId, payType, productName, productPrice, productDesc, extra, null);
    }

    /**
     * The order and the device as JSON: orderId, payType, productName, productPrice, productDesc, extra,
     * couponId, uid (of PayConfig.currentUser), appkey, imei, mac, versionCode, channelId.
     */
    public static String getMobileInfo(Context context, String orderId, String payType, String productName,
                                       String productPrice, String productDesc, String extra, String couponId) {
        JSONObject info = new JSONObject();
        try {
            info.put("orderId", orderId).put("payType", payType).put("productName", productName)
                    .put("productPrice", productPrice).put("productDesc", productDesc).put("extra", extra)
                    .put("couponId", couponId).put("uid", PayConfig.currentUser.getUid())
                    .put("appkey", PayConfig.appId).put("imei", getImei(context)).put("mac", getWifiMac(context))
                    .put("versionCode", getVersionCode(context)).put("channelId", getChannelId(context));
        } catch (Exception e) {
            // Fields are added in order, so a failure part way, such as a null
            // PayConfig.currentUser, leaves only the fields put before it; the partial JSON is
            // still returned.
            PayLogger.getInstance().error("DeviceInfo", e);
        }
        return info.toString();
    }

    /**
     * Shared by the version getters; a missing package gives null, which they turn into an empty
     * string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
