/*
 * Item listener for a DialogPanel list: it passes the tapped position to DialogPanel.selectItem,
 * then dismisses the panel's popup if one exists.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;

import app.form.DialogPanel;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener
{
	public final DialogPanel dialog;

	public DialogItemClickListener(DialogPanel dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		DialogPanel.selectItem(this.dialog, position, 0);
		if (null != DialogPanel.getPopup(this.dialog))
		{
			DialogPanel.getPopup(this.dialog).dismiss();
		}
	}
}
