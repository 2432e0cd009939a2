/*
 * Runs a per-second countdown on a TextView, disabling it while counting and showing the remaining
 * seconds plus a suffix. When the count ends it re-enables the view, sets a finish text and calls
 * an optional callback. The two shorter methods fill in defaults of 60 seconds, the suffix "s" and
 * the resend text. The timer is cancelled when the view is detached from its window.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import listener.CountdownListener;

/**
 * 倒计时控件封装
 *
 */
public class CountdownHelper {

    /**
     * 验证码倒计时
     *
     * @param tvTime 倒计时控件
     * @return CountDownTimer
     */
    public static CountDownTimer startCountdown(TextView tvTime) {
        return startCountdownWithListener(tvTime, null);
    }

    /**
     * 验证码倒计时-监听器
     *
     * @param tvTime 倒计时控件
     * @param l      完成回调
     * @return CountDownTimer
     */
    public static CountDownTimer startCountdownWithListener(TextView tvTime, CountdownListener l) {
        return startCountdownTimer(tvTime, "s", "重新发送", 60, l);
    }

    /**
     * 验证码
     *
     * @param tvTime      倒计时控件
     * @param suffix      倒计时后缀
     * @param finishText  倒计时结束文本
     * @param timeSeconds 倒计时时间，秒
     * @param l           倒计时完成回调
     * @return CountDownTimer
     */
    public static CountDownTimer startCountdownTimer(final TextView tvTime, final String suffix, final String finishText, final int timeSeconds, final CountdownListener l) {
        if (tvTime != null) {
            // The total length is in milliseconds with a tick every 1000 ms. Multiplying by the
            // long literal 1000L keeps the product in long.
            CountDownTimer countDownTimer = new CountDownTimer(timeSeconds * 1000L, 1000L) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    tvTime.setEnabled(false);
                    String time = "";
                    // Seconds are truncated: 9400 ms gives 9, which is padded below ten to "09",
                    // so with suffix "s" the text reads "09s".
                    int second = (int) (millisUntilFinished / 1000);
                    if (second < 10) {
                        time = "0" + second;
                    } else {
                        time = String.valueOf(second);
                    }

                    tvTime.setText(time + suffix);
                }

                @Override
                public void onFinish() {
                    tvTime.setEnabled(true);
                    tvTime.setText(finishText);

                    if (l != null) {
                        l.onCountdownFinish();
                    }
                }
            };

            // Without this, the timer would keep calling setText and the listener after the view
            // leaves its window. The listener also removes itself, so it runs once.
            tvTime.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    tvTime.removeOnAttachStateChangeListener(this);
                    countDownTimer.cancel();
                }
            });
            // start() returns the same timer, so callers can cancel it. A null view returns null
            // and starts nothing.
            return countDownTimer.start();
        }
        return null;
    }
}
