/*
 * Click listener that reports a link's label and href to the link view's value listener.
 */
package app.payment;

import android.view.View;

import ui.card.BaseItemView;
import ui.card.LinkView;

public final class LinkClickListener2 implements View.OnClickListener {
    public final LinkView owner;

    public LinkClickListener2(LinkView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Without a listener the click does nothing; the label and href are read from the view's
        // data on each click and may be null.
        if (this.owner.valueListener != null) {
            this.owner.valueListener.onValueChanged(
                    BaseItemView.getStringOrNull(LinkView.getData(this.owner), "label"),
                    BaseItemView.getStringOrNull(LinkView.getData(this.owner), "href"));
        }
    }
}
