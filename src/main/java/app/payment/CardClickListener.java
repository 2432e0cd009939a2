/*
 * Forwards each click, together with the clicked view, to the static CardPayHandler.handleClick
 * for the handler it holds.
 */
package app.payment;

import android.view.View;
import ui.card.CardPayHandler;

public final class CardClickListener implements View.OnClickListener {

	public final CardPayHandler owner;

	public CardClickListener(CardPayHandler owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		CardPayHandler.handleClick(owner, v);
	}
}
