/*
 * Click listener that forwards every click on its view to CardPayHandler.handleClick with the
 * handler it was created with.
 */
package app.payment;

import android.view.View;

import ui.card.CardPayHandler;

public final class ButtonClickListener2 implements android.view.View.OnClickListener
{
	public final CardPayHandler owner;

	public ButtonClickListener2(CardPayHandler paramCardPayHandler)
	{
		owner = paramCardPayHandler;
	}

	@Override
	public final void onClick(View view)
	{
		CardPayHandler.handleClick(owner);
	}
}
