// Stand-in for MPAndroidChart's Transformer (library not served): converts chart values to pixels
// and back for one axis side, from the axis ranges and the ViewPortHandler's zoom and pan.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;
    private float mXChartMin = 0f;
    private float mDeltaX = 1f;
    private float mYChartMin = 0f;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        // A zero delta becomes 1 here; MPAndroidChart sets the scale to 0 when the content size
        // over the delta is infinite.
        mDeltaX = deltaX == 0f || Float.isNaN(deltaX) || Float.isInfinite(deltaX) ? 1f : deltaX;
        mYChartMin = yChartMin;
        mDeltaY = deltaY == 0f || Float.isNaN(deltaY) || Float.isInfinite(deltaY) ? 1f : deltaY;
    }

    public float pixelX(float x) {
        ViewPortHandler v = mViewPortHandler;
        // Content size is read on every call; MPAndroidChart fixes it in a matrix when
        // prepareMatrixValuePx runs.
        return v.contentLeft() + ((x - mXChartMin) / mDeltaX) * v.contentWidth() * v.getScaleX() + v.getTransX();
    }

    public float pixelY(float y) {
        ViewPortHandler v = mViewPortHandler;
        return v.contentBottom() - ((y - mYChartMin) / mDeltaY) * v.contentHeight() * v.getScaleY() + v.getTransY();
    }

    /** Pixel position on the chart of the value (x, y). */
    public MPPointD getPixelForValues(float x, float y) {
        return MPPointD.getInstance(pixelX(x), pixelY(y));
    }

    /** Chart values at the pixel position (x, y). */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        ViewPortHandler v = mViewPortHandler;
        float width = v.contentWidth() * v.getScaleX();
        float height = v.contentHeight() * v.getScaleY();
        double valueX = mXChartMin + (width == 0f ? 0f : (x - v.contentLeft() - v.getTransX()) / width * mDeltaX);
        double valueY = mYChartMin + (height == 0f ? 0f : (v.contentBottom() + v.getTransY() - y) / height * mDeltaY);
        return MPPointD.getInstance(valueX, valueY);
    }

    public float getXChartMin() {
        return mXChartMin;
    }

    public float getDeltaX() {
        return mDeltaX;
    }
}
