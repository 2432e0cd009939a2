/*
 * Click listener that calls refresh(2) on the owning MainController on every click.
 */
package app.payment;

import android.view.View;

public final  class RefreshClickListener implements View.OnClickListener {
    public final MainController owner;

    public RefreshClickListener(MainController mainController) {
        owner = mainController;
    }

    @Override
    public final void onClick(View view) {
        owner.refresh(2);
    }
}
