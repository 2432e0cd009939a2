/*
 * Click listener that forwards its fixed tag, with an empty first argument, to the owning item
 * controller's ListController.onItemClick.
 */
package app.payment;

import android.view.View;

public final  class ClickListener2 implements View.OnClickListener {
    public final ListController.ItemController owner;
    public final String tag;

    public ClickListener2(ListController.ItemController itemController, String tag) {
        this.tag = tag;
        owner = itemController;
    }

    @Override
    public final void onClick(View view) {
        owner.listController.onItemClick("", tag);
    }
}
