/*
 * Forwards any click to the callback held by a TimerHost, passing that host as the argument, and
 * does nothing while the host has no callback.
 */
package app.payment;

import android.view.View;

import app.form.TimerHost;

public final class CallbackClickListener
        implements View.OnClickListener
{
    public final TimerHost holder;

    public CallbackClickListener(TimerHost paramTimerHost)
    {
        holder = paramTimerHost;
    }

    public final void onClick(View paramView)
    {
        if (TimerHost.getCallback(holder) != null) {
            TimerHost.getCallback(holder).onClicked(holder);
        }
    }
}
