// Stand-in for MPAndroidChart's BarChart (library not served): draws bars of the data's bar width
// centred on x, stacks segment by segment in the set's colours; a selection overlays the bar (or
// the touched stack segment) in the highlight colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Draws, hit-tests and labels the bars in the chart class itself, while the library does this in
 * its bar renderer and bar highlighter; bar shadows, bar borders and the value offset setting are
 * not handled here.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mFitBars = false;
    private boolean mHighlightFullBarEnabled = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Widens the x range by half a bar on each side so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return mHighlightFullBarEnabled;
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        if (mData != null && mData.getEntryCount() > 0) {
            if (mFitBars) {
                mXAxis.calculate(mData.getXMin() - mData.getBarWidth() / 2f, mData.getXMax() + mData.getBarWidth() / 2f);
            } else {
                mXAxis.calculate(mData.getXMin(), mData.getXMax());
            }
        }
    }

    private RectF barRect(Transformer trans, float x, float yFrom, float yTo) {
        float half = mData.getBarWidth() / 2f;
        float top = Math.max(yFrom, yTo);
        float bottom = Math.min(yFrom, yTo);
        return new RectF(trans.pixelX(x - half), trans.pixelY(top), trans.pixelX(x + half), trans.pixelY(bottom));
    }

    @Override
    protected void drawData(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            if (set == null || !set.isVisible()) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals();
                if (vals == null) {
                    mRenderPaint.setColor(set.getColor(j));
                    c.drawRect(barRect(trans, e.getX(), 0f, e.getY()), mRenderPaint);
                } else {
                    float posY = 0f;
                    float negY = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float v = vals[k];
                        float from;
                        float to;
                        if (v >= 0f) {
                            from = posY;
                            to = posY + v;
                            posY = to;
                        } else {
                            from = negY;
                            to = negY + v;
                            negY = to;
                        }
                        mRenderPaint.setColor(set.getColor(k));
                        c.drawRect(barRect(trans, e.getX(), from, to), mRenderPaint);
                    }
                }
            }
        }
    }

    /** The bar at the touched x (and, for stacks, the segment under the finger). */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            if (set == null || !set.isVisible() || !set.isHighlightEnabled()) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            double touchX = trans.getValuesByTouchPoint(x, y).x;
            double touchY = trans.getValuesByTouchPoint(x, y).y;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float dist = (float) Math.abs(e.getX() - touchX);
                if (dist < bestDist) {
                    bestDist = dist;
                    int stackIndex = -1;
                    float yValue = e.getY();
                    // Finds the touched segment by a running sum of all earlier values whatever
                    // their sign, unlike the library, which keeps positive and negative segments
                    // in separate ranges; for vals {3, -2} and touchY -1 this picks index 0,
                    // although drawData drew segment 1 from 0 to -2.
                    if (e.getYVals() != null && !mHighlightFullBarEnabled) {
                        float sum = 0f;
                        float[] vals = e.getYVals();
                        stackIndex = vals.length - 1;
                        for (int k = 0; k < vals.length; k++) {
                            if (touchY <= sum + vals[k]) {
                                stackIndex = k;
                                break;
                            }
                            sum += vals[k];
                        }
                    }
                    best = new Highlight(e.getX(), yValue, trans.pixelX(e.getX()), trans.pixelY(yValue), s,
                            stackIndex, set.getAxisDependency());
                }
            }
        }
        if (best != null && bestDist > Math.max(mData.getBarWidth(), 0.5f)) {
            return null;
        }
        return best;
    }

    @Override
    protected void drawHighlighted(Canvas c, Highlight[] indices) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (Highlight high : indices) {
            IBarDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry found = mData.getEntryForHighlight(high);
            if (!(found instanceof BarEntry)) continue;
            BarEntry e = (BarEntry) found;
            Transformer trans = getTransformer(set.getAxisDependency());
            RectF rect;
            if (e.getYVals() != null && high.isStacked() && high.getStackIndex() < e.getYVals().length) {
                float from = 0f;
                // The overlay start is a running sum over all signs as well, so for vals {3, -2}
                // and stack index 1 it spans 3 to 1, while drawData drew that segment from 0 to
                // -2; the library takes the segment's stored range instead.
                for (int k = 0; k < high.getStackIndex(); k++) from += e.getYVals()[k];
                rect = barRect(trans, e.getX(), from, from + e.getYVals()[high.getStackIndex()]);
            } else {
                rect = barRect(trans, e.getX(), 0f, e.getY());
            }
            high.setDraw(rect.centerX(), rect.top);
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(rect, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
    }

    @Override
    protected void drawValues(Canvas c) {
        for (IBarDataSet set : mData.getDataSets()) {
            if (set == null || !set.isVisible() || !set.isDrawValuesEnabled()) continue;
            applyValuePaint(set);
            Transformer trans = getTransformer(set.getAxisDependency());
            float lift = 5f;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float x = trans.pixelX(e.getX());
                if (!mViewPortHandler.isInBoundsX(x)) continue;
                float[] vals = e.getYVals();
                if (vals == null) {
                    // A negative value's text is drawn 5 px above the bar's lower end, inside the
                    // bar, whereas the library puts negative values below the bar end.
                    c.drawText(formatValue(e.getY()), x, trans.pixelY(e.getY()) - lift, mValuePaint);
                } else {
                    float sum = 0f;
                    for (float v : vals) {
                        sum += v;
                        if (v != 0f) {
                            c.drawText(formatValue(v), x, trans.pixelY(sum) - lift, mValuePaint);
                        }
                    }
                }
            }
        }
    }
}
