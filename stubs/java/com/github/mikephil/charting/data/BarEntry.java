// Stand-in for MPAndroidChart's BarEntry (library not served): a bar at x, either one value or a
// stack of values (y is their sum).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mYVals;
    private float mPositiveSum;
    private float mNegativeSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, calcSum(vals));
        mYVals = vals;
        calcPosNegSum();
    }

    public float[] getYVals() {
        return mYVals;
    }

    public void setVals(float[] vals) {
        setY(calcSum(vals));
        mYVals = vals;
        calcPosNegSum();
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    public float getPositiveSum() {
        return mYVals == null ? Math.max(0f, getY()) : mPositiveSum;
    }

    /**
     * Here this is at most 0: min(0, y) when unstacked, and -3 for {3, -2, -1}; the library
     * returns 0 and 3 for these.
     */
    public float getNegativeSum() {
        return mYVals == null ? Math.min(0f, getY()) : mNegativeSum;
    }

    private void calcPosNegSum() {
        float sumNeg = 0f;
        float sumPos = 0f;
        for (float f : mYVals) {
            if (f <= 0f) sumNeg += f;
            else sumPos += f;
        }
        mNegativeSum = sumNeg;
        mPositiveSum = sumPos;
    }

    private static float calcSum(float[] vals) {
        if (vals == null) return 0f;
        float sum = 0f;
        for (float f : vals) sum += f;
        return sum;
    }
}
