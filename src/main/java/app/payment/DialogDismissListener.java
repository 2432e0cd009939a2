/*
 * Click handler that closes the owning select field's popup if one is currently present and does
 * nothing otherwise.
 */
package app.payment;

import android.view.View;

import app.form.PopupSelectField;

/**
 * 点击事件监听器
 * <p>
 * 作用：直接关闭对话框
 * </p>
 */

public final class DialogDismissListener implements View.OnClickListener {
    public final PopupSelectField owner;
    
	public DialogDismissListener(PopupSelectField attachedDialogController) {
		this.owner = attachedDialogController;
	}

	/**
	 * 响应点击事件，若对话框存在则将其关闭
	 */
	@Override
	public final void onClick(View v) {
		if (PopupSelectField.getPopup(owner) != null) {
			PopupSelectField.getPopup(owner).dismiss();
		}
	}
}
