package app.payment;

import android.view.View;

import controller.BindCardPage;

public final class RetryClickListener2 implements View.OnClickListener {

	public final BindCardPage owner;

	public RetryClickListener2(BindCardPage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// Retrying is delegated to BindCardPage.retry.
		BindCardPage.retry(owner);
	}
}
