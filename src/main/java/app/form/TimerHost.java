package app.form;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.payment.CallbackClickListener;

/**
 * A button of a form row (such as "get code") whose taps go to its callback; its handler runs
 * the row's timed updates on the main thread.
 */
public final class TimerHost extends TextView {
    /**
     * Null until setCallback is called; the static getters let the listener and the row reach the
     * callback and the handler.
     */
    public Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public TimerHost(Context context, String label) {
        super(context);
        setText(label);
        setOnClickListener(new CallbackClickListener(this));
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static Callback getCallback(TimerHost host) {
        return host.callback;
    }

    public static Handler getHandler(TimerHost host) {
        return host.handler;
    }

    public interface Callback {
        void onClicked(TimerHost host);
    }
}
