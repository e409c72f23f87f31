// Stand-in for MPAndroidChart's ViewPortHandler (library not served): keeps the chart's content
// rectangle and its horizontal zoom (scale) and pan (translation), limited to the data range.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMinScaleY = 1f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
        limit();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public void setMinimumScaleX(float xScale) {
        mMinScaleX = Math.max(1f, xScale);
        limit();
    }

    public void setMaximumScaleX(float xScale) {
        // Any value at or below 0 means no limit here; MPAndroidChart maps only 0 to no limit.
        mMaxScaleX = xScale <= 0f ? Float.MAX_VALUE : xScale;
        limit();
    }

    public void setMinimumScaleY(float yScale) {
        mMinScaleY = Math.max(1f, yScale);
        limit();
    }

    /** Moves the view by dx pixels (positive moves the content to the right). */
    public void translateX(float dx) {
        mTransX += dx;
        limit();
    }

    /** Sets the pan so that the given pixel offset (of the unpanned content) is at the left edge. */
    public void setTransX(float transX) {
        mTransX = transX;
        limit();
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
        limit();
    }

    /**
     * Takes scale and translation from the given matrix (identity resets zoom and pan), keeps them
     * within the limits and redraws the chart when asked.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] values = new float[9];
        newMatrix.getValues(values);
        mScaleX = values[Matrix.MSCALE_X];
        mScaleY = values[Matrix.MSCALE_Y];
        mTransX = values[Matrix.MTRANS_X];
        mTransY = values[Matrix.MTRANS_Y];
        limit();
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        // Returns a new matrix and leaves newMatrix unchanged; MPAndroidChart writes the limited
        // values into newMatrix and returns that.
        Matrix result = new Matrix();
        result.setScale(mScaleX, mScaleY);
        result.postTranslate(mTransX, mTransY);
        return result;
    }

    private void limit() {
        if (mScaleX < mMinScaleX) mScaleX = mMinScaleX;
        if (mScaleX > mMaxScaleX) mScaleX = Math.max(mMinScaleX, mMaxScaleX);
        if (mScaleY < mMinScaleY) mScaleY = mMinScaleY;
        float maxTrans = -(contentWidth() * (mScaleX - 1f));
        if (mTransX < maxTrans) mTransX = maxTrans;
        if (mTransX > 0f) mTransX = 0f;
        // Vertical pan is always reset to 0 and scaleY has no maximum, whereas MPAndroidChart
        // limits pan and zoom on both axes.
        mTransY = 0f;
    }

    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left - 1f && x <= mContentRect.right + 1f;
    }

    /** True while the whole x range shows (no zoom, and no visible-range limit forcing one). */
    public boolean isFullyZoomedOutX() {
        return !(mScaleX > mMinScaleX || mMinScaleX > 1f);
    }
}
