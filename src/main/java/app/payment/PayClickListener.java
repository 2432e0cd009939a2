/*
 * Click handler that lets the page prepare, then runs the page's payData.action with the params
 * given at construction; the action is read at click time, after prepareAction.
 */
package app.payment;

import android.view.View;

import org.json.JSONObject;

import page.PayPageView;

public final class PayClickListener implements View.OnClickListener {

	public final PayPageView page;

	public final JSONObject params;

	public PayClickListener(PayPageView page, JSONObject params) {
		this.page = page;
		this.params = params;
	}

	@Override
	public final void onClick(View view) {
		this.page.prepareAction();

		this.page.performAction(this.page.payData.action, this.params);
	}
}
