/*
 * Animates a view's layout width from its width at construction to a target width, writing the
 * layout params and requesting a new layout on every frame.
 */
package com.ixsanex.ixsanex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
    private final int mWidth;
    private final int mStartWidth;
    private final View mView;

    public boolean willChangeBounds() {
        return true;
    }

    public ResizeWidthAnimation(View v, int width) {
        mView = v;
        mWidth = width;
        // Read once at construction, so a view that has not been laid out yet starts from 0.
        mStartWidth = v.getWidth();
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast truncates toward zero: shrinking from 300 to 100 at time 0.33 gives 300 +
        // (int)(-66.0) = 234.
        int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
        mView.getLayoutParams().width = newWidth;
        mView.requestLayout();
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
