/*
 * Click handler that calls close on the PayPage given to its constructor.
 */
package app.payment;

import android.view.View;

import page.PayPage;

public final class CloseClickListener2 implements View.OnClickListener {

	public final PayPage owner;

	public CloseClickListener2(PayPage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.close();
	}
}
