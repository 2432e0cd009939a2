/*
 * Handles a tap on a popup list item. It dismisses the popup, records the selection in the owning
 * ClickHandler and its adapter, then reports the index to the handler's listener.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;

import app.payment.MainController;

/**
 * Popup组件的item点击事件处理
 */
public final class PopupItemClickListener implements AdapterView.OnItemClickListener {

    public final MainController.ClickHandler owner;

    public PopupItemClickListener(MainController.ClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        // 隐藏弹出框
        MainController.ClickHandler.getPopupWindow(owner).dismiss();
        // The adapter's base index offsets list positions: base 1 and position 3 give item 2. The
        // stored position stays the raw position, and the listener below is notified even when
        // this bounds check fails.
        if (MainController.ClickHandler.getItems(owner) != null && (position - MainController.ClickHandler.getAdapter(owner).getBaseIndex()) < MainController.ClickHandler.getItems(owner).size()) {
            MainController.ClickHandler.setSelectedPosition(owner, position);
            MainController.ClickHandler.getAdapter(owner).setSelectedIndex(MainController.ClickHandler.getSelectedPosition(owner));
        }
        if (MainController.ClickHandler.getListener(owner) != null) {
            MainController.ClickHandler.getListener(owner).onIndexChanged(position-MainController.ClickHandler.getAdapter(owner).getBaseIndex());
        }
        }
}
