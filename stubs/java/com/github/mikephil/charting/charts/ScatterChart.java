// Stand-in for MPAndroidChart's ScatterChart (library not served): draws each entry as a shape of
// its data set's size and colour; a selection shows the set's highlight lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Paints each in-view entry of each visible set as a filled circle or square, whose size is the
 * set's shape size converted from dp, and lifts value text by that full size.
 */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    /**
     * Only two shapes exist here; the library's enum also has TRIANGLE, CROSS, X, CHEVRON_UP and
     * CHEVRON_DOWN.
     */
    public enum ScatterShape {
        SQUARE, CIRCLE
    }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis.setSpaceMin(0.5f);
        mXAxis.setSpaceMax(0.5f);
    }

    @Override
    protected void drawData(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : mData.getDataSets()) {
            if (set == null || !set.isVisible()) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = trans.pixelX(e.getX());
                float y = trans.pixelY(e.getY());
                if (!mViewPortHandler.isInBoundsX(x)) continue;
                mRenderPaint.setColor(set.getColor(j));
                if (set.getScatterShape() == ScatterShape.CIRCLE) {
                    c.drawCircle(x, y, half, mRenderPaint);
                } else {
                    c.drawRect(x - half, y - half, x + half, y + half, mRenderPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            IScatterDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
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
        for (IScatterDataSet set : mData.getDataSets()) {
            if (set == null || !set.isVisible() || !set.isDrawValuesEnabled()) continue;
            applyValuePaint(set);
            Transformer trans = getTransformer(set.getAxisDependency());
            float lift = Utils.convertDpToPixel(set.getScatterShapeSize());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = trans.pixelX(e.getX());
                if (!mViewPortHandler.isInBoundsX(x)) continue;
                c.drawText(formatValue(e.getY()), x, trans.pixelY(e.getY()) - lift, mValuePaint);
            }
        }
    }
}
