/*
 * Progress dialog that cannot be dismissed with the back key or by touching outside it.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class LoadingDialog2 extends ProgressDialog
{
	public LoadingDialog2(Context context)
	{
		super(context);
		super.setCancelable(false);
		super.setCanceledOnTouchOutside(false);
	}

	@Override
	public void setMessage(CharSequence message)
	{
		super.setMessage(message);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// The argument is ignored; the title is always set to the same fixed text.
		super.setTitle("提示");
	}

	@Override
	public void setView(View view)
	{
		super.setView(view);
	}
}
