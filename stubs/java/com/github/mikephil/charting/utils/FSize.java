// Stand-in for MPAndroidChart's FSize (library not served): a width/height pair.
package com.github.mikephil.charting.utils;

public class FSize {

    public float width;
    public float height;

    public FSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The library draws instances from a shared pool; here each call allocates a new one.
     */
    public static FSize getInstance(float width, float height) {
        return new FSize(width, height);
    }

    public static void recycleInstance(FSize instance) {
        // nothing pooled in the stand-in
    }
}
