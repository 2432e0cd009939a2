package app.payment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solnefen.PrefsStore;
import solnefen.UrlConfig;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    @After
    public void forgetPreferences() {
        PrefsStore.instance = null;
        System.clearProperty(ServerConfig.SERVER_SETTING);
    }

    @Test
    public void settingNamesTheServerUntilTheDomainServiceStoresDomains() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.instance = null;
        System.setProperty(ServerConfig.SERVER_SETTING, "http://127.0.0.1:1234");
        ServerConfig.init(context);
        assertEquals("http://127.0.0.1:1234/user/index.php", UrlConfig.userCenterUrl);
        assertEquals("http://127.0.0.1:1234/api/other/sdkdomain",
                PrefsStore.getInstance(context).getString("spare_sdkdomain_api", ""));

        PrefsStore.getInstance(context).putString("u_domain", "http://127.0.0.1:5678");
        PrefsStore.getInstance(context).putString("payapi_domain", "http://127.0.0.1:5679");
        ServerConfig.init(context);
        assertEquals("http://127.0.0.1:5678/?s=Index/processcoin", UrlConfig.coinProcessUrl);
        assertEquals("http://127.0.0.1:5679/api/sdkmanage/increment", UrlConfig.incrementUrl);
    }
}
