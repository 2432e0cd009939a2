/*
 * Static helpers the SDK tests share. startServer records the port and points ServerConfig's
 * setting at the server, and resetSdk clears the static singletons and current users so each test
 * builds the SDK again from that setting. call turns a callback-style service request into a
 * blocking one through Reply, login builds on it, and waitFor polls a condition while running the
 * main looper, where the SDK's UI work is posted.
 */
package sdkserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import account.AccountManager;
import account.AccountService;
import account.AccountServiceFactory;
import account.ResponseCallback;
import app.payment.ServerConfig;
import payment.PaymentCenter;
import payment.PaymentUserCenter;
import solnefen.PayConfig;
import solnefen.PrefsStore;
import solnefen.UserManager;

/**
 * What the SDK tests share: the SDK server stand-in with the setting pointed at it, the SDK's state reset before
 * each test, a service call awaited with its reply, a registered and logged-in user, and a wait on the main looper.
 */
public final class SdkCalls {
    private SdkCalls() {
    }

    /** Each test class's server takes the first one's port: ApiUrls keeps the addresses it read when first loaded. */
    private static int port;

    public static SdkServer startServer() throws Exception {
        SdkServer server = new SdkServer(port).start();
        // The port is read back from the server's URL so that later classes start their server on
        // it.
        port = java.net.URI.create(server.url()).getPort();
        // Set here, before resetSdk calls ServerConfig.init in each test.
        System.setProperty(ServerConfig.SERVER_SETTING, server.url());
        return server;
    }

    /** Before each test: the SDK without the state of earlier tests, its addresses at this class's stand-in. */
    public static void resetSdk(Context context) {
        // Robolectric then reports external storage as mounted, for SDK code that checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountManager.database = null;
        PrefsStore.instance = null;
        PaymentCenter.instance = null;
        PaymentCenter.downService = null;
        PaymentUserCenter.instance = null;
        PayConfig.currentUser = null;
        UserManager.currentUser = null;
        ServerConfig.init(context);
    }

    public static Reply call(Consumer<ResponseCallback> request) throws InterruptedException {
        Reply reply = new Reply();
        request.accept(reply);
        // Fails the test if neither callback arrives within 10 s; an error reply still returns,
        // with error set and response null.
        assertTrue(reply.done.await(10, TimeUnit.SECONDS));
        return reply;
    }

    public static void login(Context context, String name) throws InterruptedException {
        AccountService service = AccountServiceFactory.getAccountService(context);
        // The register reply is not checked, only the login after it; the name assertion shows the
        // login made this user current.
        call(callback -> service.register(name, "pass123", "", callback));
        call(callback -> service.login(name, "pass123", callback));
        assertEquals(name, PayConfig.currentUser.getName());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails once 10 s of wall time pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs what background replies posted to the main looper; the 20 ms sleep gives
            // those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static class Reply implements ResponseCallback {
        /**
         * One count, so whichever callback comes first releases call; the latch also makes the
         * fields written before countDown visible to the thread returning from await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        public Object response;
        public Object error;

        @Override
        public void onResponse(Object response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onResponseError(Object error) {
            this.error = error;
            done.countDown();
        }

        public JSONObject json() throws Exception {
            assertNull(error);
            // Parses the response's string form, so any response whose toString is a JSON object
            // works.
            return new JSONObject(response.toString());
        }
    }
}
