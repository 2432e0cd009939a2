/*
 * Click listener that hides the input, then sends its stored JSON through the view along with the
 * view's refresh token.
 */
package app.payment;

import android.view.View;

import org.json.JSONObject;

import page.PayPageView;

public final class JsonActionClickListener implements View.OnClickListener {
    public final PayPageView owner;
    public final JSONObject json;

    public JsonActionClickListener(PayPageView view, JSONObject json) {
        this.owner = view;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dismissInput();
        PayPageView view1 = this.owner;
        // The token is read from payInfo at click time, not when the listener was built.
        view1.sendJson(view1.payInfo.refreshToken, this.json);
    }
}
