/*
 * Animates a view's layout height from the height it had when the animation was built to a target
 * height, writing the layout params and requesting a new layout on every frame.
 */
package com.ixsanex.ixsanex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private final int mHeight;
    private final int mStartHeight;
    private final View mView;

    public boolean willChangeBounds() {
        return true;
    }

    public ResizeHeightAnimation(View v, int height) {
        mView = v;
        mHeight = height;
        // Read once at construction, so a view that has not been laid out yet starts from 0.
        mStartHeight = v.getHeight();
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step: growing from 100 to 300 at time 0.5 gives 100 + (int)(100.0) = 200.
        int newHeight = mStartHeight + (int) ((mHeight - mStartHeight) * interpolatedTime);
        mView.getLayoutParams().height = newHeight;
        mView.requestLayout();
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
