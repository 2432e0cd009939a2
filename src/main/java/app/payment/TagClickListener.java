/*
 * Click listener that reads a JSONObject from the clicked view's tag and either shows its error
 * message or performs its action with its value.
 */
package app.payment;

import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import page.PayPage;

public final class TagClickListener implements View.OnClickListener {
    public final PayPage owner;

    public TagClickListener(PayPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a JSONObject or the cast throws; a non-empty errMsg wins and skips the
        // action.
        JSONObject tag = (JSONObject) view.getTag();
        String errorMessage = JsonUtils.getString(tag, "errMsg");
        if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
            this.owner.showError(errorMessage);
            return;
        }
        String action = JsonUtils.getString(tag, "action");
        String value = JsonUtils.getString(tag, "value");
        PayPage.performAction(this.owner, action, value);
    }
}
