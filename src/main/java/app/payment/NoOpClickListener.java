/*
 * Click listener that ignores its PopupSelectField argument and every click it receives.
 */
package app.payment;

import android.view.View;

import app.form.PopupSelectField;

public final class NoOpClickListener
        implements View.OnClickListener
{
    public NoOpClickListener(PopupSelectField controller) {}

    public final void onClick(View view) {}
}
