/*
 * Forwards a click on the field's button to that field's listener and passes along the field's
 * button action. Clicks are ignored while the field has no listener set.
 */
package app.payment;

import android.view.View;

import app.form.PhoneField;

/**
 * 按钮点击监听：若已设置监听器，则把按钮对应的动作交给它处理
 * 
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final PhoneField owner;

    /**
     * @param attachedKeyEventListener 所属的输入控件
     */
    public ActionClickListener2(PhoneField attachedKeyEventListener) {
        this.owner = attachedKeyEventListener;
    }

    @Override
    public final void onClick(View v) {
        if (PhoneField.getListener(owner) != null)
            PhoneField.getListener(owner).onAction(PhoneField.getButtonAction(owner));
    }
}
