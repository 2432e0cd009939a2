/*
 * Countdown worker that posts the remaining whole seconds to the host's handler about once a
 * second. It sends the finish message when time runs out or the thread is interrupted.
 */
package app.payment;

import android.os.Message;

import app.form.TimerHost;

public final class CountdownThread extends Thread {
    public final TimerHost host;
    public final int seconds;

    public CountdownThread(TimerHost host, int seconds) {
        this.host = host;
        this.seconds = seconds;
    }

    @Override
    public final void run() {
        // Posts the remaining seconds (what == 0) once a second, then what == 1 when finished.
        long endTime = System.currentTimeMillis() + this.seconds * 1000;
        while (true) {
            long now = System.currentTimeMillis();
            if (now > endTime) {
                break;
            }
            // Example: with seconds = 60 and 59,990 ms left, (59990 + 60) / 1000 = 60; the loop
            // stops once this reaches 0.
            int n = (int) (((endTime - now) + (long) this.seconds) / 1000);
            if (n <= 0) {
                break;
            }
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = n;
            TimerHost.getHandler(this.host).sendMessage(msg);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException unused) {
                // An interrupt ends the countdown early, but the finish message below is still
                // sent.
                break;
            }
        }
        TimerHost.getHandler(this.host).sendEmptyMessage(1);
    }
}
