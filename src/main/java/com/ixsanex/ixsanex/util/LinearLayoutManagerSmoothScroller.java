/*
 * A LinearLayoutManager whose smooth scroll lasts a time derived from an estimated jump distance.
 * smoothScrollToPosition measures that distance from an attached child view and hands it to the
 * inner SmoothScroller, which splits the duration over the scroll in proportion to each step.
 */
package com.ixsanex.ixsanex.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerSmoothScroller extends LinearLayoutManager {
    public LinearLayoutManagerSmoothScroller(Context context) {
        super(context);
    }

    public LinearLayoutManagerSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // getChildAt takes an index among the attached children, not an adapter position. If
        // position is at or beyond the child count, targetView is null and the default scroll is used.
        View targetView = recyclerView.getChildAt(position);
        if (targetView == null) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        // The distance is the gap in positions times one child's width, so it assumes equal-width
        // children; example: target 5, child at index 5 has layout position 12, width 100 px,
        // giving |12 − 5| × 100 = 700 px.
        int viewWidth = targetView.getWidth();
        int numberPositions = recyclerView.getChildLayoutPosition(targetView);
        int jumpDistance = Math.abs((numberPositions - position) * viewWidth);

        // When that child already sits at the target layout position, the product is 0, so the
        // child's vertical offset is used instead.
        if (jumpDistance == 0)
            jumpDistance = (int)Math.abs(targetView.getY());

        SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext(), jumpDistance, 1000);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SmoothScroller extends LinearSmoothScroller {
        private static final int TARGET_SEEK_SCROLL_DISTANCE_PX = 10000;

        private final float distanceInPixels;
        private final float duration;

        public SmoothScroller(Context context, int distanceInPixels, int duration) {
            super(context);
            this.distanceInPixels = distanceInPixels;
            float millisecondsPerPx = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Below 10000 px the time is the distance times the default milliseconds-per-pixel
            // speed; at or above it, the passed duration (1000 ms here) is used.
            this.duration = distanceInPixels < TARGET_SEEK_SCROLL_DISTANCE_PX ?
                    (int) (Math.abs(distanceInPixels) * millisecondsPerPx) :
                    duration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return LinearLayoutManagerSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {

            // Each step gets the share of the time that matches its share of the distance: with
            // 500 px over 125 ms, a 100 px step gets 25 ms.
            float proportion = (float)dx / distanceInPixels;
            return (int) (duration * proportion);
        }

    }
}
