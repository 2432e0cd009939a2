/*
 * Cancel button handler: dismisses the controller's view, sets the request status to cancel, then
 * calls finishPay.
 */
package app.payment;

import android.view.View;

import app.payment.MainController;

public final class CancelClickListener2 implements View.OnClickListener {

	public final MainController owner;

	public CancelClickListener2(MainController owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.dismiss();
		owner.data.request.status = "cancel";
		owner.finishPay();
	}
}
