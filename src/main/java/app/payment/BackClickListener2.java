/*
 * Click handler that passes each tap to the static MainController.goBack with the controller it
 * was built with.
 */
package app.payment;

import android.view.View;

import app.payment.MainController;

public final class BackClickListener2 implements View.OnClickListener {

	public final MainController owner;

	public BackClickListener2(MainController owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		MainController.goBack(owner);
	}
}
