/*
 * Covers two PaymentUserCenter paths. With an update offered by SdkServer, initialize has
 * DownService download the APK, and the SDK opens it with a package-installer intent through a
 * content URI. checkBindPhone shows bindPhoneDialog only for a logged-in user without a phone. The
 * update test serves the APK from a local HttpServer and uses it as the HTTP proxy, so any host
 * named in the offered URL is answered locally. Its finally block withdraws the offer and undoes
 * the service, the file server and the proxy properties, so later tests see none of them.
 */
package payment;

import static sdkserver.SdkCalls.call;
import static sdkserver.SdkCalls.login;
import static sdkserver.SdkCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.pelvodex.down.service.DownService;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import account.AccountService;
import account.AccountServiceFactory;
import app.util.StoragePaths;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;

/**
 * The SDK's self-update, from the server's offer to the package installer, and its bind-phone prompt, against the
 * SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndBindPromptTest {
    private static SdkServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkCalls.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        SdkCalls.resetSdk(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndOpenedInThePackageInstaller() throws Exception {
        // the storage where StoragePaths put the download folder when it was loaded
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.BASE_DIR).getParentFile().toPath());
        // the update: an APK that the package manager reads (the one aapt built for this app)
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        // Port 0 picks a free port, and a backlog of 0 lets the system choose its default.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            // Every path is answered with the whole APK and its exact length.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        files.start();
        // The JVM proxy properties route plain HTTP URL connections to the local server, whatever
        // host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(files.getAddress().getPort()));
        DownService service = Robolectric.setupService(DownService.class);
        // Binding to DownService from the app then returns this instance's binder, so the download
        // runs in the service built here.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownService.class), service.onBind(null));
        server.offerUpdate("http://apk.appmarket.example/apk/update.apk");
        try {
            PaymentCenter.getInstance(activity).initialize("", "");

            Intent[] installer = new Intent[1];
            // getNextStartedActivity removes the intent from the queue, so the assignment keeps
            // the intent once it appears.
            waitFor(() -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // The APK is passed as a content URI rather than a file path, and keeps the file name
            // from the offered URL.
            assertEquals("content", installer[0].getData().getScheme());
            assertTrue(installer[0].getData().getPath().endsWith("/update.apk"));
        } finally {
            // An empty offer clears the update for the later tests of the class.
            server.offerUpdate("");
            service.onDestroy();
            files.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void aNormalUserWithoutAPhoneIsAskedToBindOneAndOneWithAPhoneIsNot() throws Exception {
        PaymentUserCenter platform = PaymentCenter.getInstance(activity).getSdkManager(activity);
        login(activity, "machao");

        platform.checkBindPhone(activity);
        // This user was logged in without a phone, so checkBindPhone shows the dialog.
        assertTrue(platform.bindPhoneDialog.isShowing());

        platform.bindPhoneDialog.dismiss();
        // Setting the field to null lets the next check show its result: if the field is still
        // null afterwards, no dialog was made.
        platform.bindPhoneDialog = null;
        AccountService service = AccountServiceFactory.getAccountService(activity);
        // huangzhong registers with a phone number and then logs in as the current user, so no
        // prompt should follow.
        call(callback -> service.register("huangzhong", "pass123", "13800000002", callback));
        call(callback -> service.login("huangzhong", "pass123", callback));
        platform.checkBindPhone(activity);
        assertNull(platform.bindPhoneDialog);
    }
}
