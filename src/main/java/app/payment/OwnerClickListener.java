/*
 * Forwards every click to the static DialogPanel.handleClick, passing the owning panel and the
 * clicked view.
 */
package app.payment;

import android.view.View;

import app.form.DialogPanel;

/**
 * 点击事件处理
 */
public final class OwnerClickListener implements View.OnClickListener {

    /**
     * 拥有者
     */
    public final DialogPanel owner;

    public OwnerClickListener(DialogPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        DialogPanel.handleClick(owner, v);
    }

}
