/*
 * Runs the cashier activity against a local SDK server for coin payments, pay-password entry, the
 * outside pay channels and a coupon, following each from the pay button to the game's trade
 * callback. A single server serves the whole class, and every test logs in a different account and
 * resets the SDK first. The trade callback writes its result code into an array field that the
 * tests poll with waitFor. The coupon statics are cleared after each test so a chosen coupon never
 * carries over.
 */
package app.prepaid;

import static sdkserver.SdkCalls.login;
import static sdkserver.SdkCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.payeco.android.plugin.loading.PayecoPluginLoadingActivity;
import com.pelvodex.paymentpay.MMYPayMain;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountServiceFactory;
import account.ActivityResultListener;
import app.payment.ResourceUtil;
import payment.PaymentCenter;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import solnefen.PayConfig;

/**
 * The cashier's outside pay channels (mo9, Payeco, UPPay) and coupons, from the pay button to the game's trade
 * callback (coupons from the cashier's list), against the SDK server stand-in and the pay SDK stand-ins, none of which pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
    private static SdkServer server;
    private Activity activity;
    /**
     * -1 means the trade callback has not fired yet, and every wait below polls for a change away
     * from it.
     */
    private final int[] tradeCode = {-1};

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
        // SDK state is reset before the activity is built, so no login or order from the previous
        // test remains.
        SdkCalls.resetSdk(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity);
        // Only onResult records the code, so a cancel does not end the waits.
        PaymentCenter.getInstance(activity).setTradeCallback(new ActivityResultListener() {
            @Override
            public void onResult(String message, int resultCode, Intent data) {
                tradeCode[0] = resultCode;
            }

            @Override
            public void onCancelled(String message, int resultCode, Intent data) {
            }
        });
    }

    @After
    public void noCoupon() {
        // The coupon fields are static, so leaving a chosen coupon here would affect the next
        // test's payment.
        PayConfig.couponId = "";
        PayConfig.couponStatus = "-1";
    }

    private MMYPayMain cashier(String payType) {
        // Every cashier gets the same product name, price and description, with only the pay type
        // varying by test.
        Intent start = new Intent(activity, MMYPayMain.class).putExtra("payType", payType)
                .putExtra("productName", "元宝").putExtra("productPrice", "6").putExtra("productDesc", "60元宝");
        return Robolectric.buildActivity(MMYPayMain.class, start).setup().get();
    }

    @Test
    public void aCoinPaymentWithAZeroBalanceReachesTheTradeCallbackUnpaid() throws Exception {
        login(activity, "sunquan");
        MMYPayMain cashier = cashier("6");

        cashier.content.findViewById(ResourceUtil.getId("btn_goto_pay_mayicoin")).performClick();

        waitFor(() -> tradeCode[0] != -1);
        // The unpaid coin payment still reaches onResult with code 0, with a toast about the
        // insufficient balance, and the server records no payment.
        assertEquals(0, tradeCode[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("余额不足"));
        assertFalse(server.isPaid(PayConfig.orderId));
    }

    @Test
    public void anAccountWithAPayPasswordIsAskedForItBeforeTheCoinPaymentIsSent() throws Exception {
        login(activity, "sunce");
        String uid = PayConfig.currentUser.getUid();
        // The pay password is set on the server first, and a null error confirms that before the
        // cashier opens.
        assertEquals(null, SdkCalls.call(callback -> AccountServiceFactory.getAccountService(activity)
                .updatePayPassword(uid, "sunce", "pay123", callback)).error);
        MMYPayMain cashier = cashier("6");

        cashier.content.findViewById(ResourceUtil.getId("btn_goto_pay_mayicoin")).performClick();
        // The wait also checks for the password field, since another dialog may be the latest one
        // before the password dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("et_paycenter_dialog")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(ResourceUtil.getId("et_paycenter_dialog"));
        assertEquals(View.VISIBLE, password.getVisibility());
        password.setText("12345");
        dialog.findViewById(ResourceUtil.getId("btn_paycenter_dialog_button_2")).performClick();
        // Five characters is below the six-to-thirteen length rule, so a toast rejects it and
        // nothing is sent.
        assertEquals("支付密码长度为6至13位", ShadowToast.getTextOfLatestToast());
        // The pause and idle give any wrongly sent payment time to reach the callback before the
        // test asserts it did not.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, tradeCode[0]);

        password.setText("pay123");
        dialog.findViewById(ResourceUtil.getId("btn_paycenter_dialog_button_2")).performClick();
        // With a valid password the dialog closes and the coin payment goes ahead, ending unpaid
        // as above.
        assertFalse(dialog.isShowing());
        waitFor(() -> tradeCode[0] != -1);
        assertEquals(0, tradeCode[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("余额不足"));
    }

    @Test
    public void aMo9PaymentIsCheckedWithTheServerAndReachesTheTradeCallbackUnpaid() throws Exception {
        login(activity, "machao");
        MMYPayMain cashier = cashier("14");
        cashier.content.findViewById(ResourceUtil.getId("btn_goto_pay_mo9")).performClick();

        // Mo9PayLayout queries the result 5, 10, 15, 20 and 25 s after the order: the main looper's clock is moved on.
        long end = System.currentTimeMillis() + 10000;
        while (tradeCode[0] == -1) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The short real sleep leaves time for background requests to finish and post back to
            // the main looper.
            Thread.sleep(20);
        }
        assertEquals(0, tradeCode[0]);
        // The failure text the cashier hands back comes from its last result intent.
        assertEquals("mo9支付失败，请稍后再试", cashier.lastResult.getStringExtra("payFailedMsg"));
        assertFalse(server.isPaid(PayConfig.orderId));
    }

    @Test
    public void aPayecoOrderOpensThePluginAndItsCancelReachesTheTradeCallbackUnpaid() throws Exception {
        login(activity, "madai");
        MMYPayMain cashier = cashier("13");
        cashier.content.findViewById(ResourceUtil.getId("btn_goto_pay_union")).performClick();

        Intent[] plugin = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the checks that follow.
        waitFor(() -> (plugin[0] = shadowOf(cashier).getNextStartedActivity()) != null);
        assertEquals(PayecoPluginLoadingActivity.class.getName(), plugin[0].getComponent().getClassName());
        // The plugin request is a JSON string extra whose orderId must match the order the cashier
        // created.
        assertEquals(PayConfig.orderId, new org.json.JSONObject(plugin[0].getStringExtra("upPay.Req")).getString("orderId"));
        // Setting up the plugin activity from that intent is what produces the cancel that reaches
        // the trade callback.
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin[0]).setup();

        waitFor(() -> tradeCode[0] != -1);
        assertEquals(0, tradeCode[0]);
        assertFalse(server.isPaid(PayConfig.orderId));
    }

    @Test
    public void anUppayResultComesBackToTheCashierAndReachesTheTradeCallbackUnpaid() throws Exception {
        login(activity, "pangde");
        MMYPayMain cashier = cashier("8");
        cashier.content.findViewById(ResourceUtil.getId("btn_goto_pay_union")).performClick();

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(cashier).getNextStartedActivityForResult()) != null);
        // The pay screen is started for a result, with the order id passed as tn.
        assertEquals(PayConfig.orderId, started[0].intent.getStringExtra("tn"));
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, started[0].intent).setup().get();
        // The pay screen's result code and intent are delivered back to the cashier as its
        // activity result.
        shadowOf(cashier).receiveResult(started[0].intent, shadowOf(payScreen).getResultCode(),
                shadowOf(payScreen).getResultIntent());

        waitFor(() -> tradeCode[0] != -1);
        assertEquals(0, tradeCode[0]);
        // A cancelled pay screen yields a cancelled failure message and code 0.
        assertEquals("支付已取消", cashier.lastResult.getStringExtra("payFailedMsg"));
    }

    @Test
    public void aCouponChosenInTheCashierPaysOnceAndIsThenRefused() throws Exception {
        login(activity, "pangtong");
        // A coupon is added for this account on the server before the cashier opens, so its coupon
        // list is filled.
        server.addCoupon(PayConfig.currentUser.getUid(), "C5", "5");
        MMYPayMain cashier = cashier("0");
        waitFor(() -> !cashier.coupons.isEmpty());
        cashier.findViewById(ResourceUtil.getId("tv_pay_coupon")).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("listView"));
        // The adapter's first row is built directly, and its button picks the coupon.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getId("tv_btn")).performClick();

        cashier.content.findViewById(ResourceUtil.getId("btn_goto_pay_alipay")).performClick();
        waitFor(() -> tradeCode[0] != -1);
        // With the coupon chosen, the payment reports code 1, the cashier finishes and the coupon
        // status returns to "-1".
        assertEquals(1, tradeCode[0]);
        assertTrue(cashier.isFinishing());
        assertEquals("-1", PayConfig.couponStatus);

        tradeCode[0] = -1;
        MMYPayMain again = cashier("0");
        waitFor(() -> !again.coupons.isEmpty());
        // Once used, the coupon comes back from the server with status "1".
        assertEquals("1", again.coupons.get(0).getStatus());
        // The coupon is forced back into the static fields, so the second payment tries to reuse
        // it.
        PayConfig.couponId = "C5";
        PayConfig.couponStatus = "1";
        again.content.findViewById(ResourceUtil.getId("btn_goto_pay_alipay")).performClick();
        waitFor(() -> tradeCode[0] != -1);
        assertEquals(0, tradeCode[0]);
        // The server refuses the spent coupon, giving code 0 and an invalid-coupon failure
        // message.
        assertEquals("优惠券无效", again.lastResult.getStringExtra("payFailedMsg"));
    }
}
