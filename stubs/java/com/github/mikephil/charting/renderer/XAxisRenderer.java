// Stand-in for MPAndroidChart's XAxisRenderer (library not served): draws the x axis labels at the
// label values, each through drawLabel(), which the app may override.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    /** Height of one label line with the axis's text settings. */
    public float getLabelHeight() {
        applyAxisPaint();
        return Utils.getLineHeight(mAxisLabelPaint);
    }

    private void applyAxisPaint() {
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        float yOffset = mXAxis.getYOffset();
        applyAxisPaint();
        float labelHeight = Utils.getLineHeight(mAxisLabelPaint);
        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new MPPointF(0.5f, 1f));
                break;
            case TOP_INSIDE:
                // Inside positions use one text line height here, not the library's rotated label
                // height, so rotated labels sit differently.
                drawLabels(c, mViewPortHandler.contentTop() + yOffset + labelHeight, new MPPointF(0.5f, 1f));
                break;
            case BOTTOM:
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new MPPointF(0.5f, 0f));
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, mViewPortHandler.contentBottom() - yOffset - labelHeight, new MPPointF(0.5f, 0f));
                break;
            default:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new MPPointF(0.5f, 1f));
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new MPPointF(0.5f, 0f));
                break;
        }
    }

    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float labelRotationAngle = mXAxis.getLabelRotationAngle();
        float[] entries = mXAxis.mEntries;
        for (int i = 0; i < entries.length; i++) {
            float x = mTrans.pixelX(entries[i]);
            if (!mViewPortHandler.isInBoundsX(x)) continue;
            String label = mXAxis.getValueFormatter().getFormattedValue(entries[i], mXAxis);
            if (label == null) label = "";
            // Here the first label moves right only if it would cross the left edge, so a 40 px
            // label at x 30 stays put, where the library always moves the first label by half its
            // width when this option is on.
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float width = mAxisLabelPaint.measureText(label);
                if (i == entries.length - 1 && entries.length > 1) {
                    if (x + width / 2f > mViewPortHandler.getChartWidth()) {
                        x -= width / 2f;
                    }
                } else if (i == 0) {
                    if (x - width / 2f < 0f) {
                        x += width / 2f;
                    }
                }
            }
            drawLabel(c, label, x, pos, anchor, labelRotationAngle);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
