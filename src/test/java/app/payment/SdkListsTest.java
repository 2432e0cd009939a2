/*
 * Checks four list and dialog screens through their adapters and views, looking up every widget
 * with ResourceUtil by resource name. Each test builds a fresh activity and initialises
 * ResourceUtil with it first, since every lookup below depends on it. Clicks that start activities
 * are checked through Robolectric's record of started intents, and clicks that post work are
 * followed by idling the main looper.
 */
package app.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.pelvodex.paymentuserinfo.PaymentCenterFeedBack;

import api.model.ActivityListResponse;
import app.model2.UserInfo;
import solnefen.PayConfig;

/**
 * The charge record grouped under pinned section headers, the game-activity list with its HTML content, the saved
 * accounts list and the feedback dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkListsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ResourceUtil must be initialised before any getId or getLayoutId call, so this runs
        // before every test.
        ResourceUtil.init(activity);
    }

    @Test
    public void theChargeRecordIsGroupedUnderPinnedSectionHeaders() {
        // Three records with two types, where the first two share a type, give two sections in
        // first-seen order.
        ItemListAdapter records = new ItemListAdapter(Arrays.asList(record("充值", "O1"), record("充值", "O2"),
                record("消费", "O3")));
        LayoutInflater inflater = LayoutInflater.from(activity);
        PinnedSectionAdapter adapter = new PinnedSectionAdapter(inflater, records, 0);

        assertArrayEquals(new Object[]{"充值", "消费"}, adapter.getSections());
        View row = adapter.getView(2, null, new FrameLayout(activity));
        // Row 2 is the third record, so its order-number view shows O3.
        assertEquals("O3", ((TextView) row.findViewById(ResourceUtil.getId("example_text_orderno"))).getText());
        View header = inflater.inflate(ResourceUtil.getLayoutId("paycenter_list_section"), null);
        // Configuring the header for position 2 must write the title of that position's section
        // into the header view.
        adapter.configurePinnedHeader(header, 2, 255);
        assertEquals("消费", ((TextView) header.findViewById(ResourceUtil.getId("header_text"))).getText());
        // The assertion pins the pinned type reported for position 1.
        assertEquals(2, adapter.getPinnedType(1));
    }

    @Test
    public void anActivityShowsItsTitleAndItsContentLinksOpenTheBrowser() {
        ActivityListResponse.ActivityItem item = new Gson().fromJson("{\"act_type\":\"充值返利\",\"start_time\":\"5-1\","
                + "\"end_time\":\"5-7\",\"content\":\"<a href='http://127.0.0.1/act'>详情</a>\"}",
                ActivityListResponse.ActivityItem.class);
        GameAdapter adapter = new GameAdapter(activity);
        adapter.setItems(Collections.singletonList(item));

        View row = adapter.getView(0, null, new FrameLayout(activity));
        // Moving the clock on by 200 ms runs delayed work that fills the row, before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("充值返利", ((TextView) row.findViewById(ResourceUtil.getId("titleTv"))).getText().toString());
        TextView content = row.findViewById(ResourceUtil.getId("contentTv"));
        Spanned text = (Spanned) content.getText();
        // The content HTML's link becomes an ActionSpan, and clicking it starts a browser intent
        // for the link's href.
        ActionSpan[] links = text.getSpans(0, text.length(), ActionSpan.class);
        links[0].onClick(content);
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/act", browser.getDataString());
    }

    @Test
    public void deletingASavedAccountTakesItOffTheList() {
        UserInfo first = new UserInfo();
        first.setName("caocao");
        UserInfo second = new UserInfo();
        second.setName("caopi");
        List<UserInfo> saved = new ArrayList<>(Arrays.asList(first, second));
        // The saved-user list is static and shared across tests, so it is emptied before the two
        // users are added.
        PayConfig.loginUsers.clear();
        PayConfig.loginUsers.addAll(saved);
        LoginUserAdapter adapter = new LoginUserAdapter(activity, PayConfig.loginUsers);

        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("caocao", ((TextView) row.findViewById(ResourceUtil.getId("tv_item_username"))).getText());
        row.findViewById(ResourceUtil.getId("iv_login_item_delete_user")).performClick();
        // Deleting a user is posted work, so the looper is idled before the shared list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting row 0 removes the first user from the same static list the adapter was given.
        assertEquals(Collections.singletonList(second), PayConfig.loginUsers);
    }

    @Test
    public void theFeedbackDialogOpensTheFeedbackScreenOrAMailChooser() {
        // With a last argument of 0, the OK button opens the feedback activity.
        FeedbackDialog feedback = new FeedbackDialog(activity, 0, 0);
        feedback.show();
        feedback.findViewById(ResourceUtil.getId("btn_fqs_ok")).performClick();
        assertEquals(PaymentCenterFeedBack.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a last argument of 1, the OK button starts a chooser that wraps a mailto send
        // intent.
        FeedbackDialog mail = new FeedbackDialog(activity, 0, 1);
        mail.show();
        mail.findViewById(ResourceUtil.getId("btn_fqs_ok")).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@service.example", send.getDataString());
    }

    /**
     * Builds a charge record whose type serves both as its section key and inside its info, with
     * the given order number.
     */
    private static ChargeRecord record(String type, String orderNo) {
        return new ChargeRecord(type, new ChargeRecord.Info(type, "2026-12-01", "10:00", "6", type, orderNo));
    }
}
