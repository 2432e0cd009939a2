/*
 * A coupon row that puts a text field and a button side by side in the base view's rootLayout. The
 * verified flag drives the row's state: needsVerify, isEditable and the button label all follow
 * it, and setVerified changes it. Taps go to VerifyClickListener, which reaches the row through
 * the static accessors and the two listener lists.
 */
package app.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.payment.Dimens;
import app.payment.JsonUtils;
import app.payment.PaymentConstants;
import app.payment.VerifyClickListener;

/**
 * A coupon-code row: the code is typed in and checked with the button; once checked the button
 * takes the code back. The success listeners get the check's result as the tapped view's tag
 * ({"action": the row's "action", "value": the code}, or {"errMsg": ...}).
 */
public final class VerifyPage extends JsonFieldView {
    public final ClearableEditView inputField;
    public final TextView button;
    public boolean verified;
    /**
     * The static getters return these same lists rather than copies, so adding to a returned list
     * registers a listener.
     */
    public final ArrayList<View.OnClickListener> successListeners = new ArrayList<View.OnClickListener>();
    public final ArrayList<View.OnClickListener> failListeners = new ArrayList<View.OnClickListener>();

    public VerifyPage(Context context, JSONObject definition) {
        super(context, definition);
        LinearLayout row = new LinearLayout(context);
        this.inputField = new ClearableEditView(context);
        this.inputField.setHint(getLabel());
        // A width of 0 with weight 1 gives the field whatever width the wrap-content button
        // leaves. Both use Dimens.rowHeight, which holds pixels only after Dimens.init has run.
        row.addView(this.inputField, new LinearLayout.LayoutParams(0, Dimens.rowHeight, 1f));
        this.button = new TextView(context);
        this.button.setText(PaymentConstants.current.ok);
        this.button.setOnClickListener(new VerifyClickListener(this));
        row.addView(this.button, new LinearLayout.LayoutParams(-2, Dimens.rowHeight));
        this.rootLayout.addView(row, new RelativeLayout.LayoutParams(-1, -2));
    }

    public static boolean needsVerify(VerifyPage page) {
        return !page.verified;
    }

    /**
     * This returns the definition's "action" entry, not the typed code. The code itself comes from
     * getInput or getValue.
     */
    public static String getResult(VerifyPage page) {
        return JsonUtils.getString(page.definition, "action");
    }

    public static ArrayList<View.OnClickListener> getSuccessListeners(VerifyPage page) {
        return page.successListeners;
    }

    public static ArrayList<View.OnClickListener> getFailListeners(VerifyPage page) {
        return page.failListeners;
    }

    public final String getInput() {
        return inputField.getText();
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
        // The flag and the label change together, so the button switches between the OK and cancel
        // texts as the row's state changes.
        this.button.setText(verified ? PaymentConstants.current.cancel : PaymentConstants.current.ok);
    }

    @Override
    public final String getValue() {
        return inputField.getText();
    }

    @Override
    public final boolean isValid() {
        // Always true, so this row never blocks a form check. Whether the code was checked is
        // tracked only by verified.
        return true;
    }

    @Override
    public final boolean isEditable() {
        // False once verified, so a checked code can't be edited until setVerified(false) runs.
        return !verified;
    }
}
