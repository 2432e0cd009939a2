/*
 * Records listener calls in public fields and draws nothing: hide and dismissInput clear flags,
 * sendJson and performAction store the action and JSON, refreshView stores its mode, and openUrl
 * tracks the event before storing the url.
 */
package page;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.payment.PayInfo;

/**
 * Stand-in for the card-pay plugin's page base class (the plugin can't be had). It keeps what the
 * project's listeners ask of it, so that they run against it: the actions sent, the view shown,
 * the url opened.
 */
public class PayPageView {
    public final Context context;
    public final PayInfo payInfo;
    public final PayData payData = new PayData();
    public final Tracker tracker = new Tracker();
    public View contentView;
    public int contentHeight;
    public int contentTop;
    public boolean shown = true;
    public boolean inputShown = true;
    public int refreshedWith = -1;
    public String sentAction;
    public JSONObject sentJson;
    public String openedUrl;

    public PayPageView(Context context, PayInfo payInfo) {
        this.context = context;
        this.payInfo = payInfo;
    }

    public static class PayData {
        public String action;
    }

    public static boolean hasText(String text) {
        return text != null && text.length() > 0;
    }

    public void handleClick() {
    }

    public void hide() {
        shown = false;
    }

    public void dismissInput() {
        inputShown = false;
    }

    public void sendJson(String action, JSONObject json) {
        sentAction = action;
        sentJson = json;
    }

    public void prepareAction() {
        dismissInput();
    }

    public void performAction(String action, JSONObject json) {
        sendJson(action, json);
    }

    public void toggleView() {
    }

    public void refreshView(int mode) {
        refreshedWith = mode;
    }

    public void openUrl(Object event, String url) {
        tracker.track(event);
        openedUrl = url;
    }

    public static View getContentView(PayPageView page) {
        return page.contentView;
    }

    public static void setContentHeight(PayPageView page, int height) {
        page.contentHeight = height;
    }

    public static void setContentTop(PayPageView page, int top) {
        page.contentTop = top;
    }
}
