/*
 * Item click listener that hands the tapped list position to CardPayHandler.handleItemClick for
 * the handler it was created with.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;

import ui.card.CardPayHandler;

public final class ItemSelectListener implements android.widget.AdapterView.OnItemClickListener
{
	public final CardPayHandler owner;

	public ItemSelectListener(CardPayHandler paramCardPayHandler)
	{
		owner = paramCardPayHandler;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		CardPayHandler.handleItemClick(owner, position);
	}
}
