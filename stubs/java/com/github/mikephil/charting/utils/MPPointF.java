// Stand-in for MPAndroidChart's MPPointF (com.github.PhilJay:MPAndroidChart is served by no registry
// reachable here): a plain float point, used for marker offsets and label anchors.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    /**
     * No-op here; MPAndroidChart puts the point back in its pool.
     */
    public static void recycleInstance(MPPointF instance) {
        // nothing pooled in the stand-in
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
