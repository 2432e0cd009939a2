/*
 * Click handler that calls the static PayPage.retry with the page given to its constructor.
 */
package app.payment;

import android.view.View;

import page.PayPage;

public final class RetryClickListener2 implements View.OnClickListener {

	public final PayPage owner;

	public RetryClickListener2(PayPage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		PayPage.retry(owner);
	}
}
