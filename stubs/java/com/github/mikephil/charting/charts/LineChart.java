// Stand-in for MPAndroidChart's LineChart (library not served): draws each line data set as a
// line (linear, stepped or bezier), with optional fill (colour or drawable, down to the fill
// formatter's level), circles and values; a selection shows the set's highlight lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Builds one path per visible, non-empty data set in linePath, using the transformer of the set's
 * axis. That path is filled down to fillLevel's y, then stroked, and circles, highlight lines and
 * values are placed with the same transformer.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas c) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set == null || !set.isVisible() || set.getEntryCount() < 1) continue;
            drawDataSet(c, set);
        }
    }

    private Path linePath(ILineDataSet set, Transformer trans) {
        Path path = new Path();
        int count = set.getEntryCount();
        Entry first = set.getEntryForIndex(0);
        path.moveTo(trans.pixelX(first.getX()), trans.pixelY(first.getY()));
        float intensity = set.getCubicIntensity();
        for (int j = 1; j < count; j++) {
            Entry prev = set.getEntryForIndex(j - 1);
            Entry cur = set.getEntryForIndex(j);
            float prevX = trans.pixelX(prev.getX());
            float prevY = trans.pixelY(prev.getY());
            float curX = trans.pixelX(cur.getX());
            float curY = trans.pixelY(cur.getY());
            LineDataSet.Mode mode = set.getMode();
            if (mode == LineDataSet.Mode.STEPPED) {
                path.lineTo(curX, prevY);
                path.lineTo(curX, curY);
            } else if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float cpx = prevX + (curX - prevX) / 2f;
                path.cubicTo(cpx, prevY, cpx, curY, curX, curY);
            } else if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                Entry prevPrev = set.getEntryForIndex(Math.max(j - 2, 0));
                Entry next = set.getEntryForIndex(Math.min(j + 1, count - 1));
                float prevDx = (curX - trans.pixelX(prevPrev.getX())) * intensity;
                float prevDy = (curY - trans.pixelY(prevPrev.getY())) * intensity;
                float curDx = (trans.pixelX(next.getX()) - prevX) * intensity;
                float curDy = (trans.pixelY(next.getY()) - prevY) * intensity;
                path.cubicTo(prevX + prevDx, prevY + prevDy, curX - curDx, curY - curDy, curX, curY);
            } else {
                path.lineTo(curX, curY);
            }
        }
        return path;
    }

    /**
     * With no fill formatter, this ignores the rest of the chart data. The library's default fill
     * formatter fills a set that is all at or above zero to 0 when the whole data has a negative
     * minimum, and a set that is all below zero to 0 when the whole data has a positive maximum;
     * otherwise it uses the chart's y minimum or maximum.
     */
    private float fillLevel(ILineDataSet set) {
        if (set.getFillFormatter() != null) {
            return set.getFillFormatter().getFillLinePosition(set, this);
        }
        YAxis axis = getAxis(set.getAxisDependency());
        if (set.getYMax() > 0f && set.getYMin() < 0f) {
            return 0f;
        }
        return set.getYMin() >= 0f ? axis.mAxisMinimum : axis.mAxisMaximum;
    }

    private void drawDataSet(Canvas c, ILineDataSet set) {
        Transformer trans = getTransformer(set.getAxisDependency());
        int count = set.getEntryCount();
        Path path = linePath(set, trans);

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            float level = trans.pixelY(fillLevel(set));
            fill.lineTo(trans.pixelX(set.getEntryForIndex(count - 1).getX()), level);
            fill.lineTo(trans.pixelX(set.getEntryForIndex(0).getX()), level);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = c.save();
                c.clipPath(fill);
                drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                        (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
                drawable.draw(c);
                c.restoreToCount(save);
            } else {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mRenderPaint);
                mRenderPaint.setAlpha(255);
            }
        }

        if (count > 1) {
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            c.drawPath(path, mRenderPaint);
        }

        if (set.isDrawCirclesEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                float x = trans.pixelX(e.getX());
                float y = trans.pixelY(e.getY());
                if (!mViewPortHandler.isInBoundsX(x)) continue;
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(x, y, set.getCircleRadius(), mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(x, y, set.getCircleHoleRadius(), mRenderPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            ILineDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = mData.getEntryForHighlight(high);
            if (e == null) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            float x = trans.pixelX(e.getX());
            float y = trans.pixelY(e.getY());
            high.setDraw(x, y);
            drawHighlightLines(c, x, y, set.getHighLightColor(), set.getHighlightLineWidth(),
                    set.isVerticalHighlightIndicatorEnabled(), set.isHorizontalHighlightIndicatorEnabled());
        }
    }

    @Override
    protected void drawValues(Canvas c) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set == null || !set.isVisible() || !set.isDrawValuesEnabled()) continue;
            applyValuePaint(set);
            Transformer trans = getTransformer(set.getAxisDependency());
            // The library lifts value text by the circle radius times 1.75, halved when circles
            // are off, rather than a fixed 5 pixels.
            float lift = set.isDrawCirclesEnabled() ? set.getCircleRadius() * 1.75f : 5f;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = trans.pixelX(e.getX());
                if (!mViewPortHandler.isInBoundsX(x)) continue;
                c.drawText(formatValue(e.getY()), x, trans.pixelY(e.getY()) - lift, mValuePaint);
            }
        }
    }
}
