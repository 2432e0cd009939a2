package app.payment;

import android.view.View;

import controller.ClosablePage;

public final class CloseClickListener2 implements View.OnClickListener {

	public final ClosablePage owner;

	public CloseClickListener2(ClosablePage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// Closing is left entirely to the ClosablePage.
		owner.close();
	}
}
