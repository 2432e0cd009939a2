/*
 * Click listener that toggles a pay page's view; the number of toggles depends on the resolved
 * display mode and the pause flag.
 */
package app.payment;

import android.view.View;

import page.PayPage;
import page.PayPageView;

public final class ToggleClickListener2 implements View.OnClickListener {
    public final PayPage owner;

    public ToggleClickListener2(PayPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        PayPageView payPageView = this.owner;
        // When the mode already equals the toggled mode, two toggles run and nothing is stored or
        // refreshed.
        if (DisplayModeResolver.resolveDisplayMode(payPageView.context, payPageView.payInfo) == DimensionDefaults.TOGGLED_MODE) {
            payPageView.toggleView();
            payPageView.toggleView();
            return;
        }

        payPageView.toggleView();
        // A paused page gets a second toggle and is unpaused before the mode is stored and the
        // view refreshed.
        if (payPageView.payInfo.isPaused) {
            payPageView.toggleView();
            payPageView.payInfo.isPaused = false;
        }
        payPageView.payInfo.minWidth = DimensionDefaults.TOGGLED_MODE;
        payPageView.refreshView(2);
    }
}
