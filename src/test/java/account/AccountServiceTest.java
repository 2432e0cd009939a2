/*
 * Robolectric tests that drive AccountService through register, login, logout, gift, event and
 * profile calls against one SdkServer started for the whole class. Each test resets the SDK and
 * deletes the stored user files first, so it sees only the users it registers. Asynchronous calls
 * become blocking: call from SdkCalls for JSON replies, and the local data helper, whose Data
 * callback releases a latch on either success or error. Results are read back from
 * PayConfig.currentUser and from the ProviderFactory stores.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sdkserver.SdkCalls.call;

import java.io.File;

import android.content.Context;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.util.StoragePaths;
import app.data.ApkGiftList;
import app.data.ApkInfo;
import app.data.PromotionInfo;
import app.model2.UserInfo;
import app.payment.ProviderFactory;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import solnefen.PayConfig;

/**
 * The account jobs through AccountService as the SDK gets it, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    /**
     * Shared by all tests: started once before the class and stopped once after it.
     */
    private static SdkServer server;
    private Context context;
    private AccountService service;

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
        context = RuntimeEnvironment.getApplication();
        SdkCalls.resetSdk(context);
        // the sdcard user store outlives a test: start each one without the users of others
        File[] stored = new File(StoragePaths.BASE_DIR + context.getPackageName()).listFiles();
        // listFiles gives null when the directory does not exist, which ends the loop at once;
        // File.delete removes only files and empty directories.
        for (int i = 0; stored != null && i < stored.length; i++) stored[i].delete();
        service = AccountServiceFactory.getAccountService(context);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        // The test relies on register leaving the new user logged in, so the first logout has a
        // session to end.
        call(cb -> service.register("guanyu", "pass123", "", cb));
        JSONObject logout = call(cb -> service.logout("guanyu", cb)).json();
        assertEquals("success", logout.getString("loginOutCode"));
        assertEquals("guanyu", logout.getString("uname"));
        assertEquals("loginout", PayConfig.currentUser.getLoginType());

        // A second logout of the same name reports failed, since that session is already over.
        assertEquals("failed", call(cb -> service.logout("guanyu", cb)).json().getString("loginOutCode"));
    }

    @Test
    public void giftsEventsAndProfile() throws Exception {
        Data<List<ApkInfo>> games = data(cb -> service.queryGiftGames(1, 10, null, cb));
        // The first listed game is expected to have id 101, which the gift calls below use.
        assertEquals("101", games.data.get(0).getApkId());

        Data<ApkGiftList> gifts = data(cb -> service.queryGameGifts("101", cb));
        ApkGiftList.GiftItem gift = gifts.data.getGifts().get(0);
        assertEquals("1", gift.getStatus());
        // The explicit DataCallback<String> type pins T: inside assertEquals there is no target
        // type, and an implicitly typed lambda alone would leave T as Object. The first report
        // replies with an empty string, the repeat comes back through onDataError, and the gift
        // status then reads 2 instead of 1.
        assertEquals("", data((DataCallback<String> cb) -> service.reportGameBox("101", gift.getGiftId(), gift.getCodeId(), cb)).data);
        assertNotNull(data((DataCallback<String> cb) -> service.reportGameBox("101", gift.getGiftId(), gift.getCodeId(), cb)).error);
        assertEquals("2", data((DataCallback<ApkGiftList> cb) -> service.queryGameGifts("101", cb)).data.getGifts().get(0).getStatus());

        Data<List<PromotionInfo>> events = data(cb -> service.queryEvents(1, 10, null, cb));
        assertEquals(1, events.data.size());

        // Registering logs this user in, so currentUser's uid then names the profile to query.
        call(cb -> service.register("machao", "pass123", "13800000006", cb));
        String uid = PayConfig.currentUser.getUid();
        // Spelled out because the imported UserInfo is app.model2.UserInfo, the stored-login
        // record.
        assertEquals("13800000006", data((DataCallback<app.data.UserInfo> cb) -> service.queryUserInfo(uid, cb)).data.getPhone());
    }

    @Test
    public void userStoresKeepLoggedInUsersNewestFirst() throws Exception {
        call(cb -> service.register("huangzhong", "pass123", "", cb));
        String firstUid = PayConfig.currentUser.getUid();
        // Keeps the two registrations at least 5 ms apart, so an order taken from times cannot
        // tie.
        Thread.sleep(5);
        call(cb -> service.register("weiyan", "pass123", "", cb));
        // Logging the earlier user in again moves it ahead of the later registration.
        call(cb -> service.login("huangzhong", "pass123", cb));

        // The type 0 store lists the users, passwords included, newest first; the type 3 store
        // answers a uid query with one user.
        List<UserInfo> users = ProviderFactory.createByType(0, context).getAll();
        assertEquals("huangzhong", users.get(0).getName());
        assertEquals("weiyan", users.get(1).getName());
        assertEquals("pass123", users.get(1).getPass());
        assertEquals("huangzhong", ProviderFactory.createByType(3, context).findCard("uid=?", new String[]{firstUid}).getName());

        // After updateUser with 6 the older user is gone from both stores: one user is left and
        // the uid lookup returns null.
        LoginCheckerFactory.getLoginChecker(context).updateUser(users.get(1), 6);
        assertEquals(1, ProviderFactory.createByType(0, context).getAll().size());
        assertNull(ProviderFactory.createByType(3, context).findCard("uid=?", new String[]{users.get(1).getUid()}));
    }

    /**
     * Blocks until either callback fires, failing the test after 10 seconds; the caller then
     * checks data or error.
     */
    private static <T> Data<T> data(Consumer<DataCallback<T>> request) throws InterruptedException {
        Data<T> reply = new Data<>();
        request.accept(reply);
        assertTrue(reply.done.await(10, TimeUnit.SECONDS));
        return reply;
    }

    /**
     * The latch counts one reply; a later reply still overwrites data or error, but nothing waits
     * for it.
     */
    private static class Data<T> implements DataCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T data;
        String error;

        @Override
        public void onData(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onDataError(String message) {
            this.error = message;
            done.countDown();
        }
    }
}
