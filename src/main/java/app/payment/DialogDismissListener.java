package app.payment;

import android.view.View;

import app.form.DialogController;

/**
 * 点击事件监听器
 * <p>
 * 作用：直接关闭对话框
 * </p>
 */

public final class DialogDismissListener implements View.OnClickListener {
    public final DialogController owner;
    
	public DialogDismissListener(DialogController attachedDialogController) {
		this.owner = attachedDialogController;
	}

	/**
	 * 响应点击事件，若对话框存在则将其关闭
	 */
	@Override
	public final void onClick(View v) {
		if (DialogController.getDialog(owner) != null) {
			DialogController.getDialog(owner).dismiss();
		}
	}
}
