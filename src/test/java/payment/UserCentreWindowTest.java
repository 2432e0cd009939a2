/*
 * Drives the user-centre screens against one SdkServer shared by the class. The server starts once
 * before all tests and stops after them, and each test first clears the SDK's static state and
 * builds a bare host Activity. openWindow logs a user in, taps the floating logo with a down/up
 * pair, and builds the WindowActivity from the intent the host was asked to start, so every test
 * begins on a fresh window for its own user. The pages fill their lists asynchronously, so tests
 * poll with waitFor, which runs the main looper between checks, and read rows through helpers that
 * inflate them straight from the list's adapter.
 */
package payment;

import static sdkserver.SdkCalls.login;
import static sdkserver.SdkCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.WindowActivity;
import com.pelvodex.paymentuserinfo.vo.GiftBagDetailsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.payment.ResourceUtil;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import usercenter.ActorAction;

/**
 * The user-centre window that a tap on the floating logo opens, after a login: its gift-bag, activities and
 * open-service pages list the SDK server stand-in's data, and a bag is claimed from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreWindowTest {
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
        // A plain Activity is the host: openWindow logs in with it and reads the WindowActivity
        // intent from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theGiftPageListsTheServersBagsAndARowOpensItsDetails() throws Exception {
        WindowActivity window = openWindow("sunquan");
        ListView list = listOf(window.giftBagPage);
        // The list fills only after the server replies, so the adapter may still be null here; the
        // wait ends once it holds both bags.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("新手礼包2", text(row(list, 1), "titleTv"));

        // Rows come fresh from getView, so this click works only because the adapter sets the
        // listener while building the row; the started intent is then read off the window, not the
        // host.
        row(list, 0).findViewById(ResourceUtil.getId("relate")).performClick();

        Intent details = shadowOf(window).getNextStartedActivity();
        assertEquals(GiftBagDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g1", details.getStringExtra("gbid"));
        assertEquals("101-1", details.getStringExtra("gbcodeid"));
    }

    @Test
    public void aClaimFromTheListShowsTheCodeAndTheClaimedBagShowsItAgain() throws Exception {
        WindowActivity window = openWindow("zhouyu");
        ActorAction page = window.giftBagPage;
        ListView list = listOf(page);
        // The claim button is pressed only once row 1's button shows the expected text, so the
        // click cannot land before the list has loaded.
        waitFor(() -> list.getAdapter() != null && "领取".equals(text(row(list, 1), "buttonTv")));

        row(list, 1).findViewById(ResourceUtil.getId("buttonTv")).performClick();

        // The claim answers with a dialog whose content is the code; polling covers the request's
        // round trip.
        waitFor(() -> page.codeDialog != null && "CODE101-2".contentEquals(page.codeDialog.contentView.getText()));
        // the list is reloaded: the bag is claimed, and its button shows the same code again
        waitFor(() -> "已领取".equals(text(row(list, 1), "buttonTv")));
        // Clearing the field makes the assertions below read the dialog that the second click
        // opens, not the one left by the claim.
        page.codeDialog = null;
        row(list, 1).findViewById(ResourceUtil.getId("buttonTv")).performClick();
        assertEquals("您已领取过礼包码", page.codeDialog.titleView.getText().toString());
        assertEquals("CODE101-2", page.codeDialog.contentView.getText().toString());
    }

    @Test
    public void theActivitiesAndOpenServicePagesListTheServersData() throws Exception {
        WindowActivity window = openWindow("lvmeng");
        // Children 1 and 2 of the window's scrollLayout are read as the activities and
        // open-service pages; each uses the same list id as the gift page.
        ListView activities = listOf(window.scrollLayout.getChildAt(1));
        ListView services = listOf(window.scrollLayout.getChildAt(2));
        // both pages load 600 ms after they are made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Advancing the clock only starts the loads; the adapters appear after the server replies,
        // hence the poll.
        waitFor(() -> activities.getAdapter() != null && services.getAdapter() != null);

        assertEquals(1, activities.getAdapter().getCount());
        View activity = row(activities, 0);
        // The row is built before the clock moves on, so anything the adapter posted or delayed
        // while building it has run when its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("首充活动", text(activity, "titleTv"));
        assertEquals("发放时间：2030-01-01 - 2030-01-31", text(activity, "timeTv"));
        // The content is trimmed before the compare, so whitespace around it does not count.
        assertEquals("充值任意金额即送铜钱x1000", text(activity, "contentTv").trim());
        assertEquals("一区", text(row(services, 0), "tv_area_service"));
    }

    /** Logs in, then taps the floating logo and opens the window it starts. */
    private WindowActivity openWindow(String name) throws Exception {
        // login registers the name and logs it in before initTask runs, so the SDK already has a
        // current user when its floating panel is set up.
        login(activity, name);
        PaymentUserCenter platform = PaymentCenter.getInstance(activity).getSdkManager(activity);
        platform.initTask();
        // Running the looper lets whatever initTask posted finish before the floating window's
        // logo is read.
        shadowOf(Looper.getMainLooper()).idle();
        View logo = platform.floatPanel.floatWindow.logoView;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap; the looper then runs what the
        // tap posted, which starts WindowActivity from the host.
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent window = shadowOf(activity).getNextStartedActivity();
        assertEquals(WindowActivity.class.getName(), window.getComponent().getClassName());
        // Building the window from the captured intent hands it whatever extras the logo tap set.
        return Robolectric.buildActivity(WindowActivity.class, window).setup().get();
    }

    private static ListView listOf(View page) {
        // All three pages use this id for their list, so one helper serves each.
        return page.findViewById(ResourceUtil.getId("lv_game_gift"));
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on every call, so two calls for
        // one position give two views, and the list's own children are never touched.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, String id) {
        // getId maps the name to a resource id at run time; the cast fails if that id is not a
        // TextView in the row.
        return ((TextView) row.findViewById(ResourceUtil.getId(id))).getText().toString();
    }
}
