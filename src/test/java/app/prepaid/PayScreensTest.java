/*
 * Drives the SDK's pay panels, dialogs and cashier activity under Robolectric against an SdkServer
 * that startServer opens once for the class and stopServer closes. Before every test, setUp resets
 * the SDK, builds a fresh MMYPayMain to host the views and writes the product into PayConfig. A
 * test then usually logs a user in with SdkCalls.login, builds a panel or dialog on that host and
 * clicks it. It polls with waitFor for the outcome: a toast, a result broadcast on one of the
 * cashier's actions, a server record or a shown view's text. The panels read product, user and
 * order from PayConfig's static fields, so a test overwrites the ones it depends on. The touch,
 * pick and clickUse helpers tap views, choose dialog rows and press a coupon row's button.
 */
package app.prepaid;

import static sdkserver.SdkCalls.login;
import static sdkserver.SdkCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentuserinfo.vo.GiftBagDetailsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.coupon.CouponResponse.CouponData.CouponDetail;
import app.payment.BindPhoneDialog;
import app.payment.GameGiftDialog;
import app.payment.ImageLoader;
import app.payment.PayMethodAdapter;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;
import payment.PaymentCenter;
import payment.PaymentUserCenter;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import solnefen.PayConfig;
import widget.CouponDialog;

/**
 * The SDK's pay screens and dialogs as the cashier hosts them, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    private static SdkServer server;
    /**
     * The host for panels and dialogs; setUp builds a new one for every test.
     */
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
        // The reset runs before the cashier is built, because MMYPayMain.onCreate reads
        // PayConfig.currentUser to decide whether it asks the server for coupons.
        SdkCalls.resetSdk(RuntimeEnvironment.getApplication());
        // setup() runs onCreate through onResume, so the result receiver is registered and the
        // first method's panel is shown; without extras payType is "".
        activity = Robolectric.buildActivity(MMYPayMain.class).setup().get();
        ResourceUtil.init(activity);
        // onCreate copied the absent intent extras, which are null, into the product fields, so
        // the product has to be written after the activity is built or it would be lost.
        PayConfig.productPrice = "6";
        PayConfig.productName = "元宝";
        PayConfig.productDesc = "60元宝";
    }

    @Test
    public void theCashierOpensWithThePayMethodsTheServerOffers() throws Exception {
        login(activity, "daqiao");
        // Drops both held center instances so that getInstance below is called afresh with this
        // test's activity after the login.
        PaymentCenter.instance = null;
        PaymentUserCenter.instance = null;
        PaymentCenter center = PaymentCenter.getInstance(activity);
        center.setUserArea("1");
        center.setUserName("大乔");

        // Reports Wi-Fi as connected before the pay flow starts.
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Writes the private mTypeName field by reflection so that getTypeName gives WIFI for the
        // Wi-Fi entry and MOBILE for every other entry.
        for (NetworkInfo info : network.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // startPay opens the cashier through an intent rather than returning it, so the test picks
        // up the started intent next.
        center.getSdkManager(activity).startPay(activity, "元宝", "6", "60元宝");

        // A one-slot array lets the lambda keep the intent, and waitFor polls because the start
        // may come after startPay has returned.
        Intent[] cashier = new Intent[1];
        waitFor(() -> (cashier[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MMYPayMain.class.getName(), cashier[0].getComponent().getClassName());
        // A second cashier is built from the captured intent so that its extras, including
        // payType, pass through onCreate.
        MMYPayMain cashierScreen = Robolectric.buildActivity(MMYPayMain.class, cashier[0]).setup().get();
        // The server's channel codes yield ten entries, 银行卡 twice: per createPanel, the first is
        // UPPay (code 8) and the second Payeco (code 13).
        assertEquals(Arrays.asList("支付宝", "微信支付", "蚂蚁券", "银行卡", "银行卡", "蚂蚁币", "骏网卡", "先玩后付", "首充码", "续充码"),
                cashierScreen.methodAdapter.methods);
        // a code is offered only where it stands whole in the list
        assertEquals(Arrays.asList("微信支付", "续充码"), new PayMethodAdapter(activity, "10,16").methods);
        // onCreate's showMethod(0) puts the first entry's panel into the content frame.
        assertTrue(cashierScreen.content.getChildAt(0) instanceof AlipayLayout);
        ListView methods = cashierScreen.findViewById(ResourceUtil.getId("lv_pay_methods"));
        // Position 6 counts 支付宝, 微信支付, 蚂蚁券, 银行卡, 银行卡 and 蚂蚁币 at 0 to 5, so it is 骏网卡; the item
        // listener calls showMethod(6), which replaces the frame's child.
        methods.performItemClick(null, 6, 0);
        View junnet = cashierScreen.content.getChildAt(0);
        assertTrue(junnet instanceof JunnetCardLayout);

        // a card value that is no number is refused, not thrown
        ((EditText) junnet.findViewById(ResourceUtil.getId("et_junnet_card_price"))).setText("十元");
        ((EditText) junnet.findViewById(ResourceUtil.getId("et_junnet_card_number"))).setText("1234567890123456");
        ((EditText) junnet.findViewById(ResourceUtil.getId("et_junnet_card_pass"))).setText("1234567890123456");
        // Taps through the window's touch dispatch rather than calling performClick on the button.
        touch(junnet.findViewById(ResourceUtil.getId("btn_goto_pay_junnet_card")));
        // The text "十元" is no number, so the panel answers with this toast instead of placing an
        // order.
        assertEquals("请重新输入充值卡相关信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlipayOrderIsHandedToAlipayAndItsCancelIsReportedUnpaid() throws Exception {
        login(activity, "xiaoqiao");
        // The panel is built on the host without being added to a window; its button still works
        // through performClick.
        AlipayLayout alipay = new AlipayLayout(activity);

        alipay.findViewById(ResourceUtil.getId("btn_goto_pay_alipay")).performClick();

        // The Alipay panel reports its result as a broadcast on the alipay action, one of
        // MMYPayMain.RESULT_ACTIONS.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        waitFor(() -> sent.stream().anyMatch(i -> "com.pelvodex.payment.pay.alipay".equals(i.getAction())));
        Intent result = sent.stream().filter(i -> "com.pelvodex.payment.pay.alipay".equals(i.getAction())).findFirst().get();
        // payState failed is what the cashier's receiver maps to result code 0; the orderId is the
        // order the panel placed, which the server holds unpaid.
        assertEquals("failed", result.getStringExtra("payState"));
        assertEquals(PayConfig.orderId, result.getStringExtra("orderId"));
        assertFalse(server.isPaid(PayConfig.orderId));
    }

    @Test
    public void aPhoneCardPaymentTheGatewayConfirmsIsReportedPaid() throws Exception {
        login(activity, "zhugejin");
        // The price is written as a decimal amount for this order.
        PayConfig.productPrice = "10.00";
        PrepaidCardLayout cardPanel = new PrepaidCardLayout(activity);
        activity.setContentView(cardPanel);
        // Picks the first card type and then the first card value from their choice dialogs.
        pick(cardPanel, "tv_prepaid_card_type", 0);
        pick(cardPanel, "tv_prepaid_card_price", 0);
        ((EditText) cardPanel.findViewById(ResourceUtil.getId("et_prepaid_card_number"))).setText("12345678901234567");
        ((EditText) cardPanel.findViewById(ResourceUtil.getId("et_prepaid_card_pass"))).setText("123456789012345678");
        // Keeps the old order id so that a new order can be told apart from it.
        String before = PayConfig.orderId;
        // Setting the JVM's HTTP proxy sends the panel's plain HTTP requests to the test server
        // even when they address other hosts. The port is the text after the last colon of
        // server.url(), so the URL must end in its port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.url().substring(server.url().lastIndexOf(':') + 1));
        try {
            cardPanel.findViewById(ResourceUtil.getId("btn_goto_pay_prepaid_card")).performClick();
            // A changed, non-null order id shows that the panel has placed its order.
            waitFor(() -> PayConfig.orderId != null && !PayConfig.orderId.equals(before));
            // Marking the order paid on the server lets the panel's confirmation succeed.
            server.markPaid(PayConfig.orderId);

            List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
            waitFor(() -> sent.stream().anyMatch(i -> "com.pelvodex.payment.pay.prepaid".equals(i.getAction())));
            assertEquals("success", sent.stream().filter(i -> "com.pelvodex.payment.pay.prepaid".equals(i.getAction()))
                    .findFirst().get().getStringExtra("payState"));
        } finally {
            // The proxy properties are cleared in finally so that later tests connect directly
            // even when an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Taps the line to open its choice dialog, then clicks a row view that the adapter builds
     * anew. That works only if getView gives the row its own click handler, since the ListView's
     * item listener never sees this click. The final idle runs the work the click posted.
     */
    private static void pick(View panel, String line, int row) {
        touch(panel.findViewById(ResourceUtil.getId(line)));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("lv_prepaid_card_choice"));
        choices.getAdapter().getView(row, null, choices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at the middle of a shown view, in its place in the window. */
    private static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at (20,100) in the window sized 200x40, the tap lands at (120,120).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events share one point and land 50 ms apart. They go to the root view,
        // so hit testing picks whichever view lies at that point, as it would for a real finger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click when the up event arrives, so the looper must run before the click
        // takes effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVoucherPaymentWithoutVouchersIsRefused() throws Exception {
        login(activity, "huanggai");
        PelvodexRollLayout voucherPanel = new PelvodexRollLayout(activity);
        TextView balance = voucherPanel.findViewById(ResourceUtil.getId("tv_mayiroll_balance"));
        // The balance is filled in from the server after the panel is built, so the test waits for
        // "0.0".
        waitFor(() -> "0.0".contentEquals(balance.getText()));

        voucherPanel.findViewById(ResourceUtil.getId("btn_goto_pay_mayiroll")).performClick();
        // Confirms the payment in the dialog the pay button opened.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("btn_paycenter_dialog_button_2")).performClick();

        // With a 0.0 balance the payment is refused with the insufficient-balance toast.
        waitFor(() -> "蚂蚁券余额不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aChosenContinueCodeIsCashedOnce() throws Exception {
        login(activity, "taishici");
        // Gives the logged-in user one continue code, XC001, on the server.
        server.addCode(PayConfig.currentUser.getUid(), 2, "XC001", 10);
        ContinueCodeLayout codePanel = new ContinueCodeLayout(activity);
        activity.setContentView(codePanel);
        TextView count = codePanel.findViewById(ResourceUtil.getId("tv_count_continue_code"));
        // The panel loads the user's codes and shows the count, here 1.
        waitFor(() -> "1张".contentEquals(count.getText()));

        // Tapping the count opens the grid of codes; the first cell's text chooses XC001.
        touch(count);
        GridView codes = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("gv_continue_code_dialog"));
        touch(codes.getChildAt(0).findViewById(ResourceUtil.getId("tv_code_continue_adapter")));
        codePanel.findViewById(ResourceUtil.getId("btn_goto_pay_frist_mayicoin")).performClick();

        waitFor(() -> "续充码充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // Paying again with the code already cashed gets the invalid-code toast, which shows the
        // code is cashed only once.
        codePanel.findViewById(ResourceUtil.getId("btn_goto_pay_frist_mayicoin")).performClick();
        waitFor(() -> "卡密无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCoinCardRechargeRaisesTheBalanceOnce() throws Exception {
        login(activity, "lumeng");
        // Registers card CARD10 on the server with a value of 10.
        server.addCard("CARD10", 10);
        MayiCoinLayout coinPanel = new MayiCoinLayout(activity);
        // The charge link reveals the card-entry area, which the assertion checks is visible.
        coinPanel.findViewById(ResourceUtil.getId("tv_mayicoin_charge")).performClick();
        assertEquals(View.VISIBLE, coinPanel.findViewById(ResourceUtil.getId("la_mayi_card")).getVisibility());
        ((EditText) coinPanel.findViewById(ResourceUtil.getId("et_mayicoin_card_charge"))).setText("CARD10");

        coinPanel.findViewById(ResourceUtil.getId("btn_mayicoin_card_charge_sibmit")).performClick();
        // The balance held on PayConfig.currentUser rises to 10.0 once the card is cashed.
        waitFor(() -> "10.0".equals(PayConfig.currentUser.getMaYiCoin()));

        // A second use of the same card is refused, and the balance stays at 10.0.
        coinPanel.findViewById(ResourceUtil.getId("btn_mayicoin_card_charge_sibmit")).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("卡密无效"));
        assertEquals("10.0", PayConfig.currentUser.getMaYiCoin());
    }

    @Test
    public void aCouponAboveThePriceIsRefusedAndOneWithinItIsUsed() {
        // With a price of 8, the coupon of 10 is above it and the coupon of 5 is within it.
        PayConfig.productPrice = "8";
        Gson gson = new Gson();
        List<CouponDetail> coupons = new ArrayList<>();
        coupons.add(gson.fromJson("{\"coupon\":\"10\",\"status\":\"0\"}", CouponDetail.class));
        coupons.add(gson.fromJson("{\"coupon\":\"5\",\"status\":\"0\"}", CouponDetail.class));
        CouponDialog dialog = new CouponDialog(activity, coupons);
        CouponDetail[] chosen = new CouponDetail[1];
        dialog.setOnClick(coupon -> chosen[0] = coupon);
        ListView list = dialog.findViewById(ResourceUtil.getViewId("listView"));

        // Row 0 holds the coupon of 10; 10 > 8 gives the toast, and the listener is not called, so
        // chosen stays null.
        clickUse(list, 0);
        assertEquals("优惠券大于支付金额，无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(chosen[0]);

        // Row 1 holds the coupon of 5, with 5 ≤ 8. Its button turns to 取消使用, and the listener gets
        // the coupon with isClick set, which is the state MMYPayMain's listener turns into
        // PayConfig.couponId.
        assertEquals("取消使用", clickUse(list, 1).getText().toString());
        assertEquals("5", chosen[0].getCoupon());
        assertTrue(chosen[0].isClick);
    }

    @Test
    public void theGiftDialogListsTheGiftPacksOfTheGame() throws Exception {
        login(activity, "zhouyu");
        GameGiftDialog dialog = new GameGiftDialog(activity);
        // Game id 101 is the game whose gift packs the server lists, and the dialog loads them
        // when shown.
        dialog.setGameId("101");

        dialog.show();

        waitFor(() -> dialog.giftAdapter.getCount() == 2);
    }

    @Test
    public void aGameIconWhoseDownloadBreaksOffLeavesNoCacheFile() throws Exception {
        // Mounting external storage gives ImageLoader a place under usercenter where it would
        // cache the icon.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, with a backlog of 1 because the test makes only
        // one request.
        try (ServerSocket icons = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = icons.accept()) {
                    InputStream request = client.getInputStream();
                    int last = 0;
                    // Reads the request up to the blank line that ends its headers. Carriage
                    // returns are skipped when remembering the last byte, so "\r\n\r\n" counts as
                    // two newlines in a row: after \r\n the last byte is \n, the next \r leaves it
                    // unchanged, and the next \n stops the loop.
                    for (int b = request.read(); b != -1 && !(b == '\n' && last == '\n'); b = request.read()) {
                        last = b == '\r' ? last : b;
                    }
                    OutputStream reply = client.getOutputStream();
                    // Announces a chunked body whose first chunk is 0x400, or 1024, bytes long.
                    // Only 100 bytes follow before try-with-resources closes the socket, so the
                    // body ends early.
                    reply.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                            + "Transfer-Encoding: chunked\r\n\r\n400\r\n").getBytes(StandardCharsets.US_ASCII));
                    reply.write(new byte[100]);
                    reply.flush();
                } catch (IOException ignored) {
                }
            }).start();
            ImageLoader.fetchDrawable("http://127.0.0.1:" + icons.getLocalPort() + "/icon.png", "101");
            // fail throws an AssertionError, which the IOException catch below does not swallow,
            // so a download that returns normally fails the test.
            fail("the download broke off");
        } catch (IOException expected) {
        }
        // No cache file for id 101 may be left after the broken download.
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/usercenter/cache101.jpg").exists());
    }

    @Test
    public void bindPhoneWithTheCodeTheServerSentMarksThePhoneBound() throws Exception {
        login(activity, "lusu");
        BindPhoneDialog dialog = new BindPhoneDialog(activity);
        dialog.show();
        ((EditText) dialog.findViewById(ResourceUtil.getId("edt_input_phone"))).setText("13800000001");
        dialog.findViewById(ResourceUtil.getId("tv_get_code")).performClick();
        // Waits until the server has recorded a code sent to this phone.
        waitFor(() -> server.lastCode("13800000001") != null);

        ((EditText) dialog.findViewById(ResourceUtil.getId("edt_input_code"))).setText("000000");
        dialog.findViewById(ResourceUtil.getId("bt_save_phone_num")).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ((EditText) dialog.findViewById(ResourceUtil.getId("edt_input_code"))).setText(server.lastCode("13800000001"));
        dialog.findViewById(ResourceUtil.getId("bt_save_phone_num")).performClick();
        waitFor(activity::isFinishing);
        assertTrue(PreferenceStore.getInstance(activity).getBoolean("isBindPhone", false));
    }

    @Test
    public void aGiftBagIsClaimedAndItsCodeShown() throws Exception {
        login(activity, "ganning");
        Intent details = new Intent(activity, GiftBagDetailsActivity.class).putExtra("gbid", "g1")
                .putExtra("apkid", "101").putExtra("gbcodeid", "101-1");
        // The page's extras name gift pack g1 of game 101 and the code id 101-1.
        GiftBagDetailsActivity page = Robolectric.buildActivity(GiftBagDetailsActivity.class, details).setup().get();
        TextView name = page.findViewById(ResourceUtil.getId("nameTv"));
        waitFor(() -> "新手礼包1".contentEquals(name.getText()));

        // a claim that can't reach the server takes its loading dialog down
        String base = ServerConfig.baseUrl;
        // Loopback port 1 refuses the connection, so the claim fails fast.
        ServerConfig.baseUrl = "http://127.0.0.1:1";
        page.findViewById(ResourceUtil.getId("buttonTv")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even a failed claim must take down the loading dialog it opened.
        waitFor(() -> !page.loadingDialog.isShowing());
        ServerConfig.baseUrl = base;

        // With the server address back in place, the claim succeeds and the code dialog's title
        // shows the code.
        page.findViewById(ResourceUtil.getId("buttonTv")).performClick();

        waitFor(() -> page.codeDialog != null && "CODE101-1".contentEquals(page.codeDialog.titleView.getText()));
    }

    /**
     * Builds row row's view through the adapter and clicks its button; it is returned so that the
     * caller can check the button's new label.
     */
    private static TextView clickUse(ListView list, int row) {
        TextView use = list.getAdapter().getView(row, null, list).findViewById(ResourceUtil.getId("tv_btn"));
        use.performClick();
        return use;
    }



}
