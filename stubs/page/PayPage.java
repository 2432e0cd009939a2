/*
 * Keeps the inputs and checks a test sets, and records what listeners do: showError stores the
 * message, close sets closed, and submit, performAction and submitOrder append to submitted.
 * retry, reset and reload do nothing, and getCheck returns firstCheck.
 */
package page;

import android.content.Context;

import java.util.ArrayList;

import app.payment.PayInfo;
import result.Result;

/**
 * Stand-in for the card-pay plugin's pay pages (the plugin can't be had; the project's listeners
 * name them PayPage, PaymentPage, ClosablePage, BindCardPage and ActionPanel). It keeps the
 * inputs and checks that a test gives it, and what the listeners show and send: an error shown, a
 * submit, a close.
 */
public class PayPage extends PayPageView {
    public Input mainInput;
    public Input extraInput;
    public Check firstCheck;
    public Check secondCheck;
    public boolean processing;
    public boolean closed;
    public String error;
    public final ArrayList<String> submitted = new ArrayList<String>();
    public Object orderData;

    public PayPage(Context context, PayInfo payInfo) {
        super(context, payInfo);
    }

    public interface Input {
        void validate();

        Result.ResultValue getResult();
    }

    public interface Check {
        boolean isValid();

        String getErrorMessage();
    }

    public boolean isProcessing() {
        return processing;
    }

    public void showError(String message) {
        error = message;
    }

    public void close() {
        closed = true;
    }

    public void retry() {
    }

    public void reset() {
    }

    public void reload() {
    }

    public static void retry(PayPage page) {
        page.retry();
    }

    public static void reset(PayPage page) {
        page.reset();
    }

    public static void reload(PayPage page) {
        page.reload();
    }

    public static void handleClick(PayPage page) {
        page.handleClick();
    }

    public static void performAction(PayPage page, String action, String value) {
        page.sentAction = action;
        page.submitted.add(value);
    }

    public static Input getMainInput(PayPage page) {
        return page.mainInput;
    }

    public static Input getExtraInput(PayPage page) {
        return page.extraInput;
    }

    public static Check getFirstCheck(PayPage page) {
        return page.firstCheck;
    }

    public static Check getSecondCheck(PayPage page) {
        return page.secondCheck;
    }

    public static Check getCheck(PayPage page) {
        return page.firstCheck;
    }

    public static void submit(PayPage page, String value) {
        page.submitted.add(value);
    }

    public static Object getOrderData(PayPage page) {
        return page.orderData;
    }

    public static void submitOrder(PayPage page, Object orderData, String value) {
        page.submitted.add(orderData + ":" + value);
    }
}
