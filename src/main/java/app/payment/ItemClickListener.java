/*
 * Click handler for one option of an OptionBarView: it logs its stored index under the "uppay" tag
 * and passes that index to the bar's option listener.
 */
package app.payment;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener{
    public final ui.card.OptionBarView optionBar;
    public final int index;

    public ItemClickListener(ui.card.OptionBarView optionBarView, int i){
        this.optionBar = optionBarView;
        this.index = i;
    }

    @Override
    public final void onClick(View view){
        LogUtils.d("uppay", " touched " + this.index);
        // A bar with no listener only logs the click.
        if (ui.card.OptionBarView.getListener(this.optionBar) != null) {
            ui.card.OptionBarView.getListener(this.optionBar).onOptionClick(this.index);
        }
    }
}
