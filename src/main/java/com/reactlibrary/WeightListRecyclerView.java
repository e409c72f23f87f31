package com.reactlibrary;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

class WeightListRecyclerView extends RecyclerView {
    /**
     * True while a manual layout pass is queued, so repeated requests post one runnable.
     */
    protected boolean mRequestedLayout = false;

    public WeightListRecyclerView(Context context) {
        super(context);
    }

    // Runs a layout pass manually on the next frame, since layout requests may not be honoured when hosted in React Native.
    @Override
    public void requestLayout() {
        // The normal request still runs; the posted pass only adds to it.
        super.requestLayout();
        if (!mRequestedLayout) {
            mRequestedLayout = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before laying out so a request made during this pass can queue
                    // another.
                    mRequestedLayout = false;
                    onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                }
            });
        }
    }

}
