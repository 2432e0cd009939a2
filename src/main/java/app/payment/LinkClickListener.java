/*
 * On click, passes the "label" and "href" entries of the link view's data to the view's value
 * listener as a changed value.
 */
package app.payment;

import android.view.View;

public final class LinkClickListener implements View.OnClickListener{
    public final ui.card.LinkView linkView;

    public LinkClickListener(ui.card.LinkView linkView){
        this.linkView = linkView;
    }

    @Override
    public final void onClick(View view){
        ui.card.LinkView view1 = this.linkView;
        ui.card.BaseItemView.ValueListener valueListener = view1.valueListener;
        // With no value listener set, the click is ignored.
        if (valueListener != null) {
            valueListener.onValueChanged(ui.card.BaseItemView.getStringOrNull(ui.card.LinkView.getData(view1), "label"), ui.card.BaseItemView.getStringOrNull(ui.card.LinkView.getData(this.linkView), "href"));
        }
    }
}
