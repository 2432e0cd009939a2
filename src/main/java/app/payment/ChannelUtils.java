/*
 * Finds the app's distribution channel string by trying, in turn, an in-memory cache, a preference
 * value saved for the current version code, and an entry name under META-INF in the installed APK.
 * It falls back to a default when all three are empty. A channel found in the APK is saved to
 * preferences together with the version code, so the zip scan runs once per installed version.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * Process-wide cache; an empty or null value means "not yet found", so each lookup retries the
     * slower sources.
     */
    public static String channel;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "100170");
    }

    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String readChannelFromPrefs = readChannelFromPrefs(context);
        channel = readChannelFromPrefs;
        if (!TextUtils.isEmpty(readChannelFromPrefs)) {
            return channel;
        }
        String readChannelFromApk = readChannelFromApk(context, "mmyly");
        channel = readChannelFromApk;
        if (!TextUtils.isEmpty(readChannelFromApk)) {
            saveChannel(context, channel);
            return channel;
        }
        // The default is returned but neither cached nor saved, so later calls scan the APK again.
        return defaultChannel;
    }

    public static String readChannelFromPrefs(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        if (versionCode == -1) {
            return "";
        }
        int savedVersion = sharedPreferences.getInt("cztchannel_version", -1);
        // The saved channel counts only for the version code it was saved with; after an app
        // update the APK is scanned again.
        if (savedVersion == -1 || versionCode != savedVersion) {
            return "";
        }
        return sharedPreferences.getString("mmyly", "");
    }

    public static String readChannelFromApk(Context context, String fileName) {
        String entryName = "";
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            String prefix = "META-INF/" + fileName;
            ZipFile zipFile = new ZipFile(sourceDir);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    entryName = entries.nextElement().getName();
                    // The first entry whose full name starts with META-INF/ plus fileName is used;
                    // entryName is reset after each non-match, so no match leaves it empty.
                    if (entryName.startsWith(prefix)) {
                        break;
                    }
                    entryName = "";
                }
            } catch (Throwable th) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                throw th;
            }
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            entryName = "";
        }
        // The channel is the part of the entry name after the first '_'
        String[] split = entryName.split("_");
        // For example, the entry META-INF/mmyly_a_b splits into three parts, and the substring
        // after the first part and its underscore gives a_b; an entry with no underscore, or no
        // entry at all, gives an empty string.
        return (split == null || split.length < 2) ? "" : entryName.substring(split[0].length() + 1);
    }

    /**
     * Returns -1 when the package info cannot be found, which makes readChannelFromPrefs treat the
     * saved channel as missing.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void saveChannel(Context context, String channelValue) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("mmyly", channelValue);
        // Storing the version code beside the channel is what lets readChannelFromPrefs reject the
        // value after an update.
        edit.putInt("cztchannel_version", getVersionCode(context));
        edit.commit();
    }
}
