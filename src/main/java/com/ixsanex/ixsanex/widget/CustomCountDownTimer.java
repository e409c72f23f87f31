/*
 * Wraps an android.os.CountDownTimer so it can be rebuilt with a new length and interval: the
 * inner timer is created in the constructor and again by recreateCounter, and both of its
 * callbacks are forwarded to this object's abstract onTick and onFinish. start and cancel act on
 * whichever inner timer is current, and they and recreateCounter hold this object's lock, so a
 * rebuild and a start never interleave.
 */
package com.ixsanex.ixsanex.widget;

import android.os.CountDownTimer;

/**
 * A count-down whose length can be changed and which can be built again and restarted from its
 * own onFinish (the sleep circle counts whole minutes this way). Subclasses fill in onTick and
 * onFinish as with CountDownTimer.
 */
public abstract class CustomCountDownTimer {

    private long millisInFuture;
    private long countDownInterval;
    /**
     * Never null after construction; replaced, not reused, on every recreateCounter.
     */
    private CountDownTimer timer;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.timer = createTimer();
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public long getMillisInFuture() {
        return millisInFuture;
    }

    /**
     * The length of the next run; takes effect when the counter is built again
     * (recreateCounter).
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    /**
     * Stops the current run and builds a new counter with the given length and tick interval;
     * start() runs it.
     */
    public synchronized void recreateCounter(long millisInFuture, long countDownInterval) {
        // The old run is cancelled first, otherwise it would keep ticking and finishing alongside
        // the new one.
        if (timer != null) {
            timer.cancel();
        }
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.timer = createTimer();
    }

    /**
     * Starts the current inner timer; after recreateCounter nothing runs until this is called.
     * Returns this for chaining.
     */
    public synchronized CustomCountDownTimer start() {
        timer.start();
        return this;
    }

    public synchronized void cancel() {
        timer.cancel();
    }

    private CountDownTimer createTimer() {
        return new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CustomCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CustomCountDownTimer.this.onFinish();
            }
        };
    }
}
