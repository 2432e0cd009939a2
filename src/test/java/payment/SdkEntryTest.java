/*
 * Uses the SDK through PaymentCenter as a host game would, against a local SdkServer. initialize
 * sends statistics to the server, and initTask shows the floating logo. A tap on the logo starts
 * the login screen or the user centre, depending on whether a user is logged in. Logins and
 * logouts from several screens reach the callbacks the game set. recordLogin and recordLogout
 * install those callbacks and return a one-slot array that the test polls with waitFor, because
 * results arrive off the main thread.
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
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.WindowActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import account.ActionCallback;
import account.AccountService;
import account.AccountServiceFactory;
import account.StatusCallback;
import app.payment.FloatPanel;
import app.payment.ResourceUtil;
import floatmenu.FloatMenu;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import solnefen.PayConfig;

/**
 * The SDK entry as the game host uses it: init, the floating logo and its menu, the account centre, against the SDK
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    /**
     * Started once for the class and shared by every test in it.
     */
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
        // Clears the SDK state left by the previous test before a new host activity is built.
        SdkCalls.resetSdk(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeReportsTheUpgradeStatisticToTheServer() throws Exception {
        PaymentCenter.getInstance(activity).initialize("", "");

        // The report is sent off the main thread, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> server.statistics().contains("upstatistical"));
        // no update on offer: the activation statistic follows
        waitFor(() -> server.statistics().contains("statistical"));
    }

    @Test
    public void floatLogoShowsOverTheActivityAndATapOpensLoginOrTheUserCentre() throws Exception {
        PaymentUserCenter platform = PaymentCenter.getInstance(activity).getSdkManager(activity);
        // initTask builds the float panel, and idling the main looper lets the logo attach before
        // it is checked.
        platform.initTask();
        shadowOf(Looper.getMainLooper()).idle();
        View logo = platform.floatPanel.floatWindow.logoView;
        assertTrue(logo.isAttachedToWindow());

        // With nobody logged in, a tap opens the code login screen.
        tap(logo);
        assertEquals(PaymentCenterCodeLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login(activity, "liubei");
        // After a login, the same tap opens WindowActivity, which shows the user's name.
        tap(logo);
        Intent userCentre = shadowOf(activity).getNextStartedActivity();
        assertEquals(WindowActivity.class.getName(), userCentre.getComponent().getClassName());
        WindowActivity window = Robolectric.buildActivity(WindowActivity.class, userCentre).setup().get();
        assertEquals("liubei", window.nameText.getText().toString());

        Thread.sleep(4500); // a tap is no hold: the logo stays after the hold's 4 s
        // Runs any main-looper work queued during the wait before the logo is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logo.isAttachedToWindow());
    }

    @Test
    public void logoutFromTheFloatMenuReachesTheLogoutCallback() throws Exception {
        PaymentCenter center = PaymentCenter.getInstance(activity);
        String[] result = recordLogout();
        login(activity, "guanyu");
        PaymentUserCenter platform = center.getSdkManager(activity);
        platform.initTask();
        FloatPanel panel = platform.floatPanel;
        // The menu is built from the panel's own items and bound to the float window, so its
        // clicks go through the window's listener.
        FloatMenu menu = new FloatMenu.MenuBuilder(activity).setMenuItems(panel.menuItems).build();
        panel.floatWindow.attachMenuListener(menu);

        // The item at index 3 is logout in this menu, and clicking it logs out through the server.
        menu.getChildAt(3).performClick();

        waitFor(() -> result[0] != null);
        JSONObject json = new JSONObject(result[0]);
        assertEquals("success", json.getString("loginOutCode"));
        assertEquals("guanyu", json.getString("uname"));
        // A successful logout also clears the current user.
        assertNull(PayConfig.currentUser);
    }

    @Test
    public void logoutFromTheAccountCentreReachesTheLogoutCallback() throws Exception {
        String[] result = recordLogout();
        login(activity, "zhangfei");
        PaymentCenterMain centre = Robolectric.buildActivity(PaymentCenterMain.class).setup().get();
        TextView name = centre.findViewById(ResourceUtil.getId("tv_usercenter_uname"));
        assertEquals("zhangfei", name.getText().toString());

        // The centre's own logout button goes through the same logout callback as the float menu.
        centre.findViewById(ResourceUtil.getId("btn_usercenter_loginout")).performClick();

        waitFor(() -> result[0] != null);
        assertEquals("success", new JSONObject(result[0]).getString("loginOutCode"));
        assertNull(PayConfig.currentUser);
    }

    @Test
    public void loginWithASavedUserReachesTheLoginCallbackAndAWrongPasswordShowsTheServersMessage() throws Exception {
        String[] result = recordLogin();
        AccountService service = AccountServiceFactory.getAccountService(activity);
        call(callback -> service.register("caocao", "pass123", "", callback));
        // The registered user stays saved on the device, but with the current user cleared the
        // login screen starts logged out.
        PayConfig.currentUser = null;

        PaymentCenterCodeLogin screen = Robolectric.buildActivity(PaymentCenterCodeLogin.class).setup().get();
        // Clicking the name in the first saved-user row fills in the login form. Idling lets that
        // happen before login is clicked.
        screen.userList.getAdapter().getView(0, null, screen.userList)
                .findViewById(ResourceUtil.getId("tv_item_username")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(ResourceUtil.getId("btn_login")).performClick();
        waitFor(() -> result[0] != null);
        JSONObject json = new JSONObject(result[0]);
        assertEquals("success", json.getString("login_state"));
        assertEquals("caocao", json.getString("uname"));
        // A successful login finishes the login screen.
        assertTrue(screen.isFinishing());

        // Cleared so that the next wait sees only the second login's result.
        result[0] = null;
        screen = Robolectric.buildActivity(PaymentCenterCodeLogin.class).setup().get();
        screen.nameInput.setText("caocao");
        screen.passwordInput.setText("wrong");
        screen.findViewById(ResourceUtil.getId("btn_login")).performClick();
        waitFor(() -> result[0] != null);
        // A failure reaches the callback as status:message, and the server's message is also shown
        // as a toast.
        assertEquals("failed:用户名或密码错误", result[0]);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickRegisterLogsInANewUser() throws Exception {
        String[] result = recordLogin();
        PaymentCenterCodeLogin screen = Robolectric.buildActivity(PaymentCenterCodeLogin.class).setup().get();

        // Quick register needs no typed input. It creates a user on the server and logs that user
        // in.
        screen.findViewById(ResourceUtil.getId("btn_login_quick_register")).performClick();

        waitFor(() -> result[0] != null);
        JSONObject json = new JSONObject(result[0]);
        assertEquals("success", json.getString("login_state"));
        assertEquals(PayConfig.currentUser.getName(), json.getString("uname"));
        // A user made by quick register gets the login type loginin.
        assertEquals("loginin", PayConfig.currentUser.getLoginType());
    }

    /** What the game's login callback hears: the JSON, or "status:message" of a failure. */
    private String[] recordLogin() {
        // A one-slot array lets the anonymous callback store a result that the test can read from
        // another thread through waitFor.
        final String[] result = new String[1];
        PaymentCenter.getInstance(activity).setLoginCallback(new ActionCallback() {
            @Override
            public void onSuccess(String json) {
                result[0] = json;
            }

            @Override
            public void onFailure(String status, String message) {
                result[0] = status + ":" + message;
            }
        });
        return result;
    }

    /** What the game's logout callback hears: the success JSON or the failure status. */
    private String[] recordLogout() {
        final String[] result = new String[1];
        PaymentCenter.getInstance(activity).setLogoutCallback(new StatusCallback() {
            @Override
            public void onLogoutSuccess(String json) {
                result[0] = json;
            }

            @Override
            public void onLogoutFailed(String status) {
                result[0] = status;
            }
        });
        return result;
    }



    /**
     * Sends a down and an up at the same point, 50 ms apart, so the logo sees a short tap rather
     * than a drag or a hold. Idling then runs whatever the click queued.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

}
