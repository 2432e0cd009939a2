/*
 * Click listener that resets its OrderState and then reloads it, in that order, on every click.
 */
package app.payment;

import android.view.View;

import order.OrderState;

public final class RefreshClickListener2 implements android.view.View.OnClickListener
{
	public final OrderState owner;

	public RefreshClickListener2(OrderState paramConfirmFragment)
	{
		owner = paramConfirmFragment;
	}

	@Override
	public final void onClick(View view)
	{
		owner.reset();
		owner.reload();
	}
}
