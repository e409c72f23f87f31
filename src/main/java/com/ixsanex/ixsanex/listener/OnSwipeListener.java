/*
 * Turns touch events on a view into tap and four-direction swipe callbacks. onTouch feeds each
 * event to a GestureDetector whose inner listener claims every gesture on touch-down, reports taps
 * on release and classifies flings by their dominant axis. The callback methods at the end are
 * empty hooks for subclasses to override, so a plain instance consumes gestures but reacts to
 * none.
 */
package com.ixsanex.ixsanex.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null event returns false, leaving the touch to other handlers.
        if (event != null && gestureDetector != null)  {
            return gestureDetector.onTouchEvent(event);
        } else {
            return false;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in pixels and velocity in pixels per second; a fling must pass both
         * thresholds on its dominant axis to fire a callback.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onSingleTap();
            // Returning false leaves the tap unconsumed even though onSingleTap has already run.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector receive the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the longer travel wins: a fling with diffX 150, diffY 40 and
                // velocityX 300 passes both horizontal thresholds and, being positive, fires
                // onSwipeLeftToRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeLeftToRight();
                        } else {
                            onSwipeRightToLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
                // True is returned for any fling whose events are read without error, even one
                // below the thresholds that fires no callback; an exception leaves the result
                // false.
                result = true;
            } catch (Exception exception) {
            }

            return result;
        }
    }

    public void onSingleTap() {
    }

    public void onSwipeRightToLeft() {
    }

    public void onSwipeLeftToRight() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeTop() {
    }
}
