/*
 * Checks PluginConfig's static setup against Robolectric's shared preferences. Environment codes
 * choose the request host, production steps through ApiUrls.hosts and keeps the chosen index, and
 * the key table is saved encrypted with a digest that loadKeys checks. Both tests write to the
 * same preferences through PrefsUtil to set up cases the code would otherwise reach only over
 * time.
 */
package plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.PrefsUtil;
import crypto.Base64Util;
import crypto.DesEdeCipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void environmentsPickTheirHostAndProductionRotatesByDay() {
        // With environment "02" the URL is built from the given host and port over http, and
        // switchDomain returns false there.
        PluginConfig.setEnvironment("02", "127.0.0.1", "8080");
        assertEquals("http://127.0.0.1:8080/ppi/plugin/itf.do", PluginConfig.getRequestUrl());
        assertFalse(PluginConfig.switchDomain());

        PluginConfig.setEnvironment("01", null, null);
        assertEquals("https://" + ApiUrls.hosts[0], PluginConfig.getBaseUrl());
        // In "01" each switchDomain steps to the next host: two steps go from hosts[0] to
        // hosts[2], and a third returns false and stays on hosts[2].
        assertTrue(PluginConfig.switchDomain());
        assertTrue(PluginConfig.switchDomain());
        assertFalse(PluginConfig.switchDomain());
        assertEquals(ApiUrls.hosts[2], PluginConfig.getHostAddress());
        PluginConfig.saveDomainIndex(context);
        PluginConfig.setEnvironment("01", null, null);
        PluginConfig.loadDomainIndex(context);
        assertEquals(2, PluginConfig.getDomainIndex());
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        // Backdating the save time by two days makes loadDomainIndex drop the saved index and
        // start again from 0.
        PrefsUtil.putString(context, PluginConfig.getPreferencesName(), "lastSaveDomainTime", "" + twoDaysAgo);
        PluginConfig.loadDomainIndex(context);
        assertEquals(0, PluginConfig.getDomainIndex());
    }

    @Test
    public void keysAreStoredEncryptedAndAWrongStoredKeyIsReplaced() throws Exception {
        PluginConfig.setEnvironment("00", null, null);
        PluginConfig.loadKeys(context);
        assertEquals("1", PluginConfig.getConfigValue("CommPKeyIndex"));
        PluginConfig.saveKeys(new JSONObject("{\"CommPKeyIndex\":\"2\"}"), context);
        String stored = PrefsUtil.getString(context, PluginConfig.getPreferencesName(), ConfigStore.getKeysPrefKey(), null);
        // The stored value does not carry the key name in plain text.
        assertFalse(stored.contains("CommPKeyIndex"));
        // Clearing the in-memory table makes loadKeys read the stored copy back, which yields the
        // saved "2".
        ConfigStore.setKeys(null);
        PluginConfig.loadKeys(context);
        assertEquals("2", PluginConfig.getConfigValue("CommPKeyIndex"));

        // encryptWithKey returns the Base64 of a DES-EDE ciphertext under ConfigStore's encrypt
        // key, so decoding and decrypting gives back the exact UTF-8 bytes.
        String sealed = PluginConfig.encryptWithKey("6222020200000005");
        assertArrayEquals("6222020200000005".getBytes("utf-8"),
                DesEdeCipher.decrypt(ConfigStore.getEncryptKey(), Base64Util.decode(sealed)));

        // Sixteen bytes is the length of an MD5 digest; a stored digest that does not match the
        // keys makes loadKeys go back to the defaults ("1") and store a new digest.
        PrefsUtil.putString(context, PluginConfig.getPreferencesName(), ConfigStore.getKeyMd5PrefKey(),
                Base64Util.encode(new byte[16]));
        PluginConfig.loadKeys(context);
        assertEquals("1", PluginConfig.getConfigValue("CommPKeyIndex"));
        assertNotEquals(Base64Util.encode(new byte[16]),
                PrefsUtil.getString(context, PluginConfig.getPreferencesName(), ConfigStore.getKeyMd5PrefKey(), null));
    }
}
