/*
 * Exercises the payment UI listener classes one group at a time, such as closing, reloading,
 * toggling, selecting, submitting, forwarding and scroll reporting. Each listener is built around
 * a real Robolectric view or a simple controller or page object, and the test asserts the fields
 * it changes. The activity, view, page and controller are fields, so JUnit recreates them for
 * every test. The main looper is idled wherever a listener posts work instead of acting at once.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import action.ActionHandler;
import app.form.ClearableEditView;
import app.form.DialogPanel;
import app.form.PhoneField;
import app.form.TimerHost;
import app.form.VerifyPage;
import app.form.WindowController;
import app.login.PaymentPage;
import page.PayPage;
import result.Result;
import ui.card.CardPayHandler;
import ui.card.LinkView;
import ui.card.OptionBarView;
import widget2.MainPanel;
import widget2.ObservableScrollView;

@RunWith(RobolectricTestRunner.class)
public class ListenerGroupsTest {
    /**
     * The activity is fully set up so that views and popups can attach to its window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View view = new View(activity);
    private final PayPage page = new PayPage(activity, new PayInfo());
    private final MainController controller = new MainController();

    /**
     * Returns a focusable 10×10 popup already showing on the decor view, so a dismiss listener has
     * a visible window to close.
     */
    private PopupWindow shownPopup() {
        PopupWindow popup = new PopupWindow(new TextView(activity), 10, 10, true);
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        return popup;
    }

    @Test
    public void backCancelAndCloseListenersLeaveThePage() {
        new CancelClickListener2(controller).onClick(view);
        // Cancelling must both dismiss the controller and finish it, and mark the request status
        // as cancel.
        assertTrue(controller.dismissed && controller.finished);
        assertEquals("cancel", controller.data.request.status);
        new CloseClickListener(page).onClick(view);
        assertTrue(page.closed);

        MainController.ClickHandler handler = new MainController.ClickHandler();
        handler.popupWindow = shownPopup();
        new DismissClickListener4(handler).onClick(view);
        assertFalse(handler.popupWindow.isShowing());

        PopupWindowHost host = new PopupWindowHost();
        host.container = new View(activity);
        // The container starts 5 high, so a height of 120 afterwards can only come from the
        // dismiss listener.
        host.container.setLayoutParams(new LinearLayout.LayoutParams(-1, 5));
        host.containerHeight = 120;
        new PopupDismissListener(host).onDismiss();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) host.container.getLayoutParams();
        assertEquals(120, params.height);
        // On dismiss the container gets back its saved height and the small bottom margin from
        // DimenConfig.
        assertEquals(DimenConfig.marginSmall, params.bottomMargin);
    }

    @Test
    public void refreshReloadAndResetListenersFetchAgain() {
        // Reload and reset run one after another on the same page, and the input must end up
        // hidden.
        new ReloadClickListener(page).onClick(view);
        new ResetClickListener(page).onClick(view);
        assertFalse(page.inputShown);
        new RefreshClickListener(controller).onClick(view);
        // The refresh listener refreshes the controller with the value 2.
        assertEquals(2, controller.refreshedWith);

        ClearableEditView edit = new ClearableEditView(activity);
        edit.setText("6222");
        // The clear button belongs to the edit view itself, so a click on it empties the text.
        edit.clearButton.performClick();
        assertEquals("", edit.getText());
    }

    @Test
    public void toggleListenersFlipTheirViews() throws Exception {
        app.control.Result navigation = new app.control.Result();
        // A one-element array lets the anonymous task record the cancel call in a local the test
        // can read.
        final boolean[] cancelled = {false};
        // The task reports itself as running, so the toggle listener cancels it before it switches
        // panels.
        navigation.task = new app.control.Result.Task() {
            public boolean isRunning() { return true; }
            public void cancel() { cancelled[0] = true; }
        };
        DialogPanel first = new DialogPanel(activity, new JSONObject());
        DialogPanel second = new DialogPanel(activity, new JSONObject());
        // The second panel starts hidden, so its VISIBLE state afterwards proves the toggle showed
        // it while hiding the first.
        second.setShown(false);
        new ToggleClickListener(navigation, first, second).onClick(view);
        assertTrue(cancelled[0]);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        // The page starts paused so that the listener's resume is visible as isPaused becoming
        // false.
        page.payInfo.isPaused = true;
        new ToggleClickListener2(page).onClick(view);
        assertFalse(page.payInfo.isPaused);
        assertEquals(DimensionDefaults.TOGGLED_MODE, page.payInfo.minWidth);
        // Toggling also sets the toggled width mode and refreshes the page with 2.
        assertEquals(2, page.refreshedWith);
    }

    @Test
    public void popupAndItemListenersSelect() throws Exception {
        MainController.ClickHandler handler = new MainController.ClickHandler();
        handler.popupWindow = shownPopup();
        handler.items = Arrays.asList("a", "b");
        // The adapter starts with no rows, and only its selected index is checked.
        handler.adapter = new PanelAdapter(activity, new ArrayList<Map<String, Object>>(), "title", "", "", 1, 0);
        handler.listener = new IndexListener(controller);
        // Position 2 is passed as both position and id: the adapter keeps 2 as its selected index
        // while the controller is told 1, so the index listener receives the position minus one,
        // and the popup is closed.
        new PopupItemClickListener(handler).onItemClick(null, view, 2, 2);
        assertFalse(handler.popupWindow.isShowing());
        assertEquals(2, handler.adapter.selectedIndex);
        assertEquals(1, controller.selectedIndex);

        // Each option is a code and label pair, and the panel's value is the code of the chosen
        // row.
        DialogPanel panel = new DialogPanel(activity, new JSONObject("{\"options\":[[\"01\",\"借记卡\"],[\"02\",\"信用卡\"]]}"));
        // The panel is given a window before its value view is clicked, because the popup it opens
        // needs an attached view to anchor to.
        activity.setContentView(panel);
        panel.valueView.performClick();
        LinearLayout rows = (LinearLayout) DialogPanel.getPopup(panel).getContentView();
        // Row 1 of the popup's content holds the second option, so clicking it gives the value
        // "02" and closes the popup.
        rows.getChildAt(1).performClick();
        assertEquals("02", panel.getValue());
        assertFalse(DialogPanel.getPopup(panel).isShowing());
        // The item listener selects by position without the popup: position 0 gives "01".
        new DialogItemClickListener(panel).onItemClick(null, view, 0, 0);
        assertEquals("01", panel.getValue());

        final List<Integer> options = new ArrayList<Integer>();
        OptionBarView bar = new OptionBarView(activity).setListener(new OptionBarView.OptionListener() {
            public void onOptionClick(int position) { options.add(position); }
        });
        // The listener forwards the fixed position it was built with, 4, not anything taken from
        // the clicked view.
        new ItemClickListener(bar, 4).onClick(view);
        assertEquals(Arrays.asList(4), options);

        view.setTag("card1");
        // The view's tag becomes both the selected item and the opened card.
        new TagClickListener2(controller).onClick(view);
        assertEquals("card1", controller.selectedItem);
        assertEquals("card1", controller.openedCard);

        CardPayHandler cards = new CardPayHandler(activity, new JSONObject(
                "{\"button_label\":\"付款\",\"cards\":[[\"c1\",\"工行 1234\"],[\"c2\",\"建行 5678\"]]}"));
        final Map<String, String> picked = new HashMap<String, String>();
        cards.setValueListener((id, value) -> picked.put(id, value));
        cards.setSelectListener((position, expanded, rowType, value) -> picked.put("pay", value.message));
        // A click on the card view expands the card list.
        cards.cardView.performClick();
        assertEquals(View.VISIBLE, cards.cardList.getVisibility());
        // Choosing row 1 collapses the list and selects the second card, c2.
        cards.cardList.performItemClick(null, 1, 1);
        assertEquals(View.GONE, cards.cardList.getVisibility());
        // The action button reports the chosen card id to the value listener under the key "card",
        // and the select listener also receives c2 as the value's message.
        cards.actionButton.performClick();
        assertEquals("c2", picked.get("card"));
        assertEquals("c2", picked.get("pay"));
    }

    @Test
    public void submitListenersCheckTheInputThenSubmit() throws Exception {
        // A one-element array lets the anonymous input return a result that the test replaces
        // between clicks.
        final Result.ResultValue[] main = {new Result.ResultValue(false, "卡号有误")};
        page.mainInput = new PayPage.Input() {
            public void validate() { }
            public Result.ResultValue getResult() { return main[0]; }
        };
        // While the main input is invalid, confirming shows its message as the page error and
        // submits nothing.
        new ConfirmClickListener(page).onClick(view);
        assertEquals("卡号有误", page.error);
        assertTrue(page.submitted.isEmpty());
        main[0] = new Result.ResultValue(true, "6222");
        page.extraInput = new PayPage.Input() {
            public void validate() { }
            public Result.ResultValue getResult() { return new Result.ResultValue(true, "123"); }
        };
        // With both inputs valid, the submission is their values joined by a comma: "6222,123".
        new ConfirmClickListener(page).onClick(view);
        page.payInfo.orderToken = "T1";
        page.orderData = "order";
        // The pay listener submits the same joined value prefixed with the page's order data and a
        // colon, which gives the second entry "order:6222,123".
        new PayClickListener2(page).onClick(view);
        assertEquals(Arrays.asList("6222,123", "order:6222,123"), page.submitted);
        // Only the two accepted submissions are tracked, not the rejected first click.
        assertEquals(Arrays.asList(Strings.TrackEvents.SUBMIT, Strings.TrackEvents.SUBMIT), page.tracker.events);

        ActionHandler action = new ActionHandler();
        action.requester = new ActionHandler.Requester() {
            public void prepare() { }
            public Result.ResultValue fetch() { return new Result.ResultValue(true, "sms"); }
            public String getToken() { return "tok"; }
        };
        action.page.children.add(new CardInfo("6222"));
        // The listener performs the action with the page's first child, the value fetched by the
        // requester and the requester's token, in that order.
        new PayClickListener3(action).onClick(view);
        assertEquals(Arrays.asList(action.page.children.get(0), "sms", "tok"), action.performed);

        VerifyPage verify = new VerifyPage(activity, new JSONObject("{\"action\":\"use_coupon\"}"));
        final List<Object> tags = new ArrayList<Object>();
        verify.successListeners.add(v -> tags.add(v.getTag().toString()));
        verify.failListeners.add(v -> tags.add("cancelled"));
        verify.inputField.setText("abc!");
        // "abc!" is rejected and the success listeners receive the error-message JSON as the
        // view's tag.
        verify.button.performClick();
        verify.inputField.setText("ABCD1234");
        // A valid code reaches the success listeners with a tag holding the value and the page's
        // action.
        verify.button.performClick();
        // The third click, made right after the accepted one, reaches the fail listeners, and the
        // input ends up empty.
        verify.button.performClick();
        assertEquals(Arrays.asList("{\"errMsg\":\"请输入正确的立减券\"}",
                "{\"value\":\"ABCD1234\",\"action\":\"use_coupon\"}", "cancelled"), tags);
        assertEquals("", verify.getInput());

        PaymentPage login = new PaymentPage(activity);
        login.credentials.account = "user";
        login.credentials.password = "pw";
        new ViewInputClickListener(login).onClick(view);
        // The login listener submits the account and password joined by a slash.
        assertEquals("user/pw", login.submitted);

        view.setTag(new JSONObject("{\"action\":\"pay\",\"value\":\"1\"}"));
        // The listener reads the action out of the JSON tag on the clicked view and sends it
        // through the page.
        new TagClickListener(page).onClick(view);
        assertEquals("pay", page.sentAction);
    }

    @Test
    public void forwardingListenersReachTheirOwner() throws Exception {
        // With its flag set to true, the action listener hides the page.
        new ActionClickListener(page, true).onClick(view);
        assertFalse(page.shown);
        page.payInfo.url = "http://127.0.0.1/share";
        new ShareClickListener(page).onClick(view);
        assertEquals("http://127.0.0.1/share", page.openedUrl);

        final List<String> calls = new ArrayList<String>();
        TimerHost timer = new TimerHost(activity, "获取");
        // Each widget below appends to one shared list, so the final assertion checks both that
        // every one forwarded its click and the order in which they did.
        timer.setCallback(host -> calls.add("timer"));
        timer.performClick();
        WindowController window = new WindowController();
        window.setCallback(() -> calls.add("window"));
        new DelegateClickListener(window).onClick(view);
        MainPanel panel = new MainPanel(activity);
        panel.addClickListener(v -> calls.add("panel"));
        panel.performClick();
        LinkView link = new LinkView(activity, new JSONObject("{\"label\":\"协议\",\"href\":\"http://127.0.0.1/terms\"}"));
        link.setValueListener((label, href) -> calls.add(label + " " + href));
        link.performClick();
        PhoneField phone = new PhoneField(activity, 1, new JSONObject("{\"button_label\":\"获取\",\"button_action\":\"sms\"}"));
        phone.setListener(action -> calls.add(action));
        // The phone field's button is the last child of its input row, and a click on it reports
        // the configured button action.
        phone.input.getChildAt(phone.input.getChildCount() - 1).performClick();
        ListController list = new ListController();
        // The item controller passes its fixed id "t1" up to its parent list's picked list.
        new ClickListener2(new ListController.ItemController(list), "t1").onClick(view);
        assertEquals(Arrays.asList("timer", "window", "panel", "协议 http://127.0.0.1/terms", "sms"), calls);
        assertEquals(Arrays.asList("t1"), list.picked);
    }

    @Test
    public void scrollAndLayoutListenersReportPositions() {
        ObservableScrollView scroll = new ObservableScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        // Content 5000 high inside a 200-high scroll view leaves room to scroll (up to 4800), so
        // scrolling to 300 is not clamped.
        content.addView(new View(activity), new LinearLayout.LayoutParams(10, 5000));
        scroll.addView(content);
        activity.setContentView(scroll, new FrameLayout.LayoutParams(100, 200));
        final List<Integer> positions = new ArrayList<Integer>();
        ObservableScrollView.OnScrollListener listener = positions::add;
        scroll.setListener(listener);
        // The looper is idled so the layout pass has run before scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, 300);
        // The layout listener makes the view report its position, and the listener's last reported
        // value must be 300.
        new LayoutReadyListener(scroll).onGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, ObservableScrollView.getScrollPosition(scroll));
        assertEquals(Integer.valueOf(300), positions.get(positions.size() - 1));

        page.contentView = scroll;
        scroll.getViewTreeObserver().addOnPreDrawListener(new MeasureOnPreDrawListener(page));
        scroll.getViewTreeObserver().dispatchOnPreDraw();
        // On pre-draw, the page records the content view's height, which is the 200 given by its
        // layout params.
        assertEquals(200, page.contentHeight);
    }
}
