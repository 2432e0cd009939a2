/*
 * Exercises the account centre's screens against a local SDK server that is started once for the
 * whole class. Most tests log a user in, may give that user cards, charges, vouchers or a bound
 * phone through the server or the AccountService, then open a screen from PaymentCenterMain. They
 * then wait for its lists or texts to show the server's data. setUp resets the SDK and initializes
 * PaymentCenter before taking the AccountService. open() clicks a centre item, checks that the
 * started intent names the expected activity and builds that activity from it; text() reads a
 * TextView by resource name.
 */
package payment;

import static sdkserver.SdkCalls.call;
import static sdkserver.SdkCalls.login;
import static sdkserver.SdkCalls.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvodex.paymentpay.ui.MayiRollDetatilActivity;
import com.pelvodex.paymentuserinfo.BindShowActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterAboutUs;
import com.pelvodex.paymentuserinfo.PaymentCenterChargeRecord;
import com.pelvodex.paymentuserinfo.PaymentCenterFeedBack;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import account.AccountService;
import account.AccountServiceFactory;
import app.payment.BindPhoneDialog;
import app.payment.FeedbackDialog;
import app.payment.ResourceUtil;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import solnefen.PayConfig;

/**
 * The account centre's items, each opened from PaymentCenterMain after a login, showing what the SDK server
 * stand-in holds for the user; and the feedback screen that the feedback dialog opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Started once and never reset between tests, so data added by one test stays on it; each test
     * logs in a different user name.
     */
    private static SdkServer server;
    private Activity activity;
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
        // Clears SDK state left by the previous test before a new activity is built.
        SdkCalls.resetSdk(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game starts the SDK first; its init points the SDK at the server of the setting
        PaymentCenter.getInstance(activity).initialize("", "");
        // Taken after initialize, so the service uses the SDK as configured.
        service = AccountServiceFactory.getAccountService(activity);
    }

    /** Opens the account centre, clicks the item and starts the screen it asks for. */
    private static <T extends Activity> T open(String item, Class<T> screen) {
        // A new centre on each call; its next started activity is the one the click asked for.
        PaymentCenterMain centre = Robolectric.buildActivity(PaymentCenterMain.class).setup().get();
        centre.findViewById(ResourceUtil.getId(item)).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        // Fails here if the item leads to another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the click's intent, so it gets the extras the centre put in it,
        // such as usercenter=userinfo checked in the settings test.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View parent, String id) {
        return ((TextView) parent.findViewById(ResourceUtil.getId(id))).getText().toString();
    }

    @Test
    public void aboutUsListsTheServersEntries() throws Exception {
        login(activity, "xuchu");
        PaymentCenterAboutUs page = open("ra_usercenter_about_us", PaymentCenterAboutUs.class);

        // The adapter is set only once the server's answer is in, so the test waits for it.
        waitFor(() -> page.list.getAdapter() != null);
        // There is one entry, whose content is the server's own URL plus /help.
        assertEquals(1, page.list.getAdapter().getCount());
        View row = page.list.getAdapter().getView(0, null, page.list);
        assertEquals("客服: ", text(row, "tv_about_us_title"));
        assertEquals(server.url() + "/help", text(row, "tv_about_us_content"));
    }

    @Test
    public void theHeaderShowsTheCoinsOfTheLastLogin() throws Exception {
        login(activity, "caoren");
        server.addCard("CARD-10", 10);
        // The coins come from recharging a 10-coin card; the login after the recharge is the one
        // whose balance the header shows, 10 as 10.00.
        call(cb -> service.rechargeCard(PayConfig.currentUser.getUid(), "CARD-10", cb));
        login(activity, "caoren");

        PaymentCenterMain centre = Robolectric.buildActivity(PaymentCenterMain.class).setup().get();
        // Idling the main looper for a second lets the header fill in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("10.00", text(centre.getWindow().getDecorView(), "tv_usercenter_mayi_coint"));
    }

    @Test
    public void theChargeRecordGroupsTheUsersChargesByHowTheyWereMadeOrShowsNone() throws Exception {
        login(activity, "dianwei");
        // Before any charge, the list is empty and its empty view is visible.
        PaymentCenterChargeRecord none = open("ra_usercenter_charge_record", PaymentCenterChargeRecord.class);
        waitFor(() -> none.list.getAdapter() != null);
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());

        String uid = PayConfig.currentUser.getUid();
        server.addCard("CARD-5", 5);
        call(cb -> service.rechargeCard(uid, "CARD-5", cb));
        // ORDER-20 is marked paid on the server, then recharged as 20 coins.
        server.markPaid("ORDER-20");
        call(cb -> service.rechargeCoin(uid, "20", "ORDER-20", cb));
        PaymentCenterChargeRecord page = open("ra_usercenter_charge_record", PaymentCenterChargeRecord.class);

        waitFor(() -> page.list.getAdapter() != null);
        ListAdapter records = page.list.getAdapter();
        assertEquals(View.GONE, page.emptyView.getVisibility());
        // Sections come in this order: online payments, then cards. So row 0 is the 20-coin order
        // and row 1 the 5-coin card.
        assertArrayEquals(new Object[]{"在线支付", "蚂蚁卡"}, ((SectionIndexer) records).getSections());
        View order = records.getView(0, null, page.list);
        assertEquals("20", text(order, "example_text_chargesum"));
        assertEquals("ORDER-20", text(order, "example_text_orderno"));
        assertEquals("5", text(records.getView(1, null, page.list), "example_text_chargesum"));
    }

    @Test
    public void accountSettingsShowTheProfileBindAPhoneAndUnbindIt() throws Exception {
        login(activity, "xuhuang");
        BindShowActivity page = open("ra_usercenter_saving_setting", BindShowActivity.class);
        assertEquals("userinfo", page.getIntent().getStringExtra("usercenter"));
        waitFor(() -> page.info != null);
        assertEquals("账号：xuhuang", page.nameText.getText().toString());
        assertEquals("绑定手机", page.phoneButton.getText().toString());

        // The dialog asks the server for a code for the number, and the code the server last
        // issued for it is typed back.
        page.phoneButton.performClick();
        BindPhoneDialog dialog = (BindPhoneDialog) ShadowDialog.getLatestDialog();
        dialog.phoneInput.setText("13900000001");
        dialog.getCodeButton.performClick();
        waitFor(() -> server.lastCode("13900000001") != null);
        dialog.codeInput.setText(server.lastCode("13900000001"));
        dialog.saveButton.performClick();
        // Saving the binding finishes the settings screen, so it is opened again to show the new
        // state.
        waitFor(page::isFinishing);

        BindShowActivity bound = open("ra_usercenter_saving_setting", BindShowActivity.class);
        waitFor(() -> bound.info != null);
        // The bound number is shown masked, keeping its first three and last four digits:
        // 13900000001 becomes 139****0001.
        assertEquals("手机：139****0001", bound.phoneText.getText().toString());
        assertEquals("解绑手机", bound.phoneButton.getText().toString());
        // Unbinding types in the code the server last issued for the number; the phone button, now
        // labelled unbind, sends it.
        bound.findViewById(ResourceUtil.getId("btn_bind_show_get_code")).performClick();
        waitFor(() -> server.lastCode("13900000001") != null);
        bound.codeInput.setText(server.lastCode("13900000001"));
        bound.phoneButton.performClick();

        // Once unbound, the button reads bind again and nothing follows the phone label.
        waitFor(() -> "绑定手机".contentEquals(bound.phoneButton.getText()));
        assertEquals("手机：", bound.phoneText.getText().toString());
    }

    @Test
    public void aPasswordChangeNeedsTheOldPasswordAndTheNewOneLogsIn() throws Exception {
        login(activity, "xiahoudun");
        BindShowActivity page = open("ra_usercenter_saving_setting", BindShowActivity.class);
        // Both passwords are typed into the same screen; only the old one changes between the two
        // clicks.
        EditText oldPassword = page.oldPasswordInput;
        page.newPasswordInput.setText("newpass1");

        oldPassword.setText("wrong");
        page.findViewById(ResourceUtil.getId("btn_bind_show_modify_pwd")).performClick();
        // The wrong old password is refused with a toast; the right one, pass123, then succeeds.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        oldPassword.setText("pass123");
        page.findViewById(ResourceUtil.getId("btn_bind_show_modify_pwd")).performClick();
        waitFor(() -> "密码修改成功~".equals(ShadowToast.getTextOfLatestToast()));

        // After the change, a login with the old password fails and a login with the new one
        // succeeds, so the change reached the server.
        assertEquals("failed", call(cb -> service.login("xiahoudun", "pass123", cb)).json().getString("loginCode"));
        assertEquals("success", call(cb -> service.login("xiahoudun", "newpass1", cb)).json().getString("loginCode"));
    }

    @Test
    public void thePayRecordShowsTheUsersVouchersAndTheirUseLog() throws Exception {
        login(activity, "zhangliao");
        String uid = PayConfig.currentUser.getUid();
        // A voucher worth 10 with 4 of it used; the list shows the 6 that are left.
        server.addVoucher(uid, "V-1", 10, "2030-12-31");
        server.useVoucher(uid, "V-1", "60元宝", 4);
        MayiRollDetatilActivity page = open("ra_usercenter_pay_record", MayiRollDetatilActivity.class);

        ListView vouchers = page.voucherLayout.findViewById(ResourceUtil.getId("detail_roll_lv"));
        waitFor(() -> vouchers.getAdapter() != null);
        View voucher = vouchers.getAdapter().getView(0, null, vouchers);
        assertEquals("6", text(voucher, "detail_roll_price"));
        assertEquals("蚂蚁券：V-1", text(voucher, "detail_roll_number_tv"));

        // The second tab hides the voucher list and shows the use log. Both layouts hold a list
        // with the same id, so each list is found inside its own layout.
        page.findViewById(ResourceUtil.getId("rb_2")).performClick();
        assertEquals(View.GONE, page.voucherLayout.getVisibility());
        assertEquals(View.VISIBLE, page.consumeLayout.getVisibility());
        ListView log = page.consumeLayout.findViewById(ResourceUtil.getId("detail_roll_lv"));
        waitFor(() -> log.getAdapter() != null);
        View use = log.getAdapter().getView(0, null, log);
        assertEquals("60元宝", text(use, "roll_record_product"));
        assertEquals("4", text(use, "roll_record_consume"));
    }

    @Test
    public void feedbackFromTheFeedbackDialogReachesTheServerAndTheScreenCloses() throws Exception {
        // The dialog's OK button starts the feedback screen from the plain activity, and the
        // screen is built from that intent.
        FeedbackDialog dialog = new FeedbackDialog(activity, 0, 0);
        dialog.show();
        dialog.findViewById(ResourceUtil.getId("btn_fqs_ok")).performClick();
        PaymentCenterFeedBack page = Robolectric.buildActivity(PaymentCenterFeedBack.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        page.questionInput.setText("充值未到账");
        page.findViewById(ResourceUtil.getId("rb_feedback_phone")).performClick();
        page.contactInput.setText("13900000002");
        // Phone is chosen as the contact type, so the contact goes into the phone field and url
        // stays empty.
        page.findViewById(ResourceUtil.getId("btn_feedback_submit")).performClick();

        // Waits for the screen to finish; the first feedback the server recorded is then read as a
        // map of form fields.
        waitFor(page::isFinishing);
        assertEquals("感谢您的反馈~", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("充值未到账", sent.get("question"));
        assertEquals("", sent.get("url"));
        assertEquals("13900000002", sent.get("phone"));
    }
}
