/*
 * Uses the clicked view's String tag as an item key. It selects that item on the controller,
 * refreshes the view, then opens the card for that key with an empty second argument.
 */
package app.payment;

import android.view.View;

import app.payment.MainController;

public final class TagClickListener2 implements View.OnClickListener {

	public final MainController owner;

	public TagClickListener2(MainController owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		String s = (String)v.getTag();
		MainController.selectItem(owner, s);
		MainController.refreshView(owner);
		MainController.openCard(owner, s, "");
	}
}
