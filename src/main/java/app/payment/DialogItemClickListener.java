package app.payment;

import android.view.View;
import android.widget.AdapterView;

import app.form.DialogHolder;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener
{
	public final DialogHolder dialog;

	public DialogItemClickListener(DialogHolder dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		DialogHolder.selectItem(this.dialog, position);
		if (null != DialogHolder.getDialog(this.dialog))
		{
			DialogHolder.getDialog(this.dialog).dismiss();
		}
	}
}
