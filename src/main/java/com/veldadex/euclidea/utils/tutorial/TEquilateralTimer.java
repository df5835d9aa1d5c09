/*
 * Calls the listener over and over on a Handler bound to the thread that created the timer, first
 * right away and then every timerPeriod milliseconds. pauseTimer removes the pending call, and
 * invalidate also drops the listener.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.os.Handler;
import android.util.Log;

public class TEquilateralTimer {

    private static final String TAG = TEquilateralTimer.class.getSimpleName();

    private long timerPeriod = 4000;
    private Handler timerHandler = new Handler();

    private TEquilateralTimerListener listener;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimerFired();
                // The runnable re-posts itself only after calling a listener. A null listener logs
                // once and ends the chain.
                timerHandler.postDelayed(this, timerPeriod);
            } else {
                Log.e(TAG, "TEquilateralTimerListener wasn't set. Timer stopped");
            }
        }
    };

    public TEquilateralTimer(long timerPeriod, TEquilateralTimerListener listener) {
        this.timerPeriod = timerPeriod;
        this.listener = listener;
    }

    /**
     * If startTimer is called after invalidate, the runnable logs the error once and does not
     * reschedule.
     */
    public void invalidate() {
        pauseTimer();
        listener = null;
    }

    public void pauseTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    public void startTimer() {
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public interface TEquilateralTimerListener {
        public void onTimerFired();
    }
}
