/*
 * Debounces clicks: onClick drops any click that comes less than MIN_DELAY_MS after the previous
 * one and forwards the rest to the abstract onSingleClick. wrap adapts an ordinary click listener
 * to the same behavior.
 */
package com.ixsanex.ixsanex.listener;

import android.view.View;

import com.ixsanex.ixsanex.util.GeneralUtil;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_DELAY_MS = 1000;
    private static final String LOG_TAG = OnSingleClickListener.class.getSimpleName();

    /**
     * Starts at 0, so the first click passes; each instance, including each result of wrap, keeps
     * its own time.
     */
    private long mLastClickTime;

    public static View.OnClickListener wrap(final View.OnClickListener listener) {
        return new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                listener.onClick(v);
            }
        };
    }

    @Override
    public void onClick(View v) {
        long previousClickTime = mLastClickTime;
        long currentClickTime = System.currentTimeMillis();
        // The time is stored before the check, so ignored clicks also restart the window: clicks
        // at 0, 600 and 1200 ms pass only the first, because 1200 is measured against 600, not 0.
        mLastClickTime = currentClickTime;
        if (currentClickTime - previousClickTime < MIN_DELAY_MS) {
            GeneralUtil.log(OnSingleClickListener.class, LOG_TAG, "Clicked too fast - ignored");
            return;
        }
        GeneralUtil.log(OnSingleClickListener.class, LOG_TAG, "Clicked button");

        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
