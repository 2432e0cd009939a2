package app.login;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card-pay plugin's login view (the plugin can't be had; the project's listeners
 * name it PaymentPage, ViewHolder, InputFormView and ActionHandler). It holds the account and
 * password typed in and records the submits.
 */
public class PaymentPage extends View {
    public final Context context;
    public final Credentials credentials = new Credentials();
    public final Helper helper = new Helper();
    public String submitted;

    public PaymentPage(Context context) {
        super(context);
        this.context = context;
    }

    public static class Credentials {
        public String account = "";
        public String password = "";

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }
    }

    /** The error line under the form. */
    public static class Helper {
        public String message;

        public void reset() {
            message = null;
        }
    }

    public static Helper getHelper(PaymentPage page) {
        return page.helper;
    }

    public static Context getContext(PaymentPage page) {
        return page.context;
    }

    public static Credentials getCredentials(PaymentPage page) {
        return page.credentials;
    }

    public static void submit(PaymentPage page, String account, String password) {
        page.submit(account, password);
    }

    public void submit(String account, String password) {
        submitted = account + "/" + password;
    }
}
