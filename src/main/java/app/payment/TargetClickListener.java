/*
 * Forwards every click to the static ListController.handleClick with the owning controller; the
 * clicked view itself is not passed on.
 */
package app.payment;

import android.view.View;

import app.payment.ListController;

/**
 * 点击事件处理
 */
public final class TargetClickListener implements View.OnClickListener {

    /**
     * 拥有者
     */
    public final ListController owner;

    public TargetClickListener(ListController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ListController.handleClick(owner);
    }
    
}
