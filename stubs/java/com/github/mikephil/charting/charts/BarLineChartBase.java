// Stand-in for MPAndroidChart's BarLineChartBase (library not served): the x/y chart: left and right
// axes, value/pixel transformers, viewport (visible range, pan, move), offsets, and drawing of grid,
// limit lines, axis labels, data, selection, values, legend and marker. Chart types draw their data
// in drawData/drawHighlighted/drawValues.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Does the layout, axis, grid, limit line, label, legend and hit-testing work in this one class,
 * which the library spreads over separate renderers, a highlighter and a touch listener; unlike
 * the library, this stub recomputes ranges and offsets in every onDraw.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected ChartTouchListener mChartTouchListener;

    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mMinOffset = 15f;
    protected boolean mCustomViewPortEnabled = false;
    private float mCustomLeft, mCustomTop, mCustomRight, mCustomBottom;

    private float mScaleMinimaX = 1f;
    private float mVisibleXRangeMaximum = Float.NaN;
    private float mVisibleXRangeMinimum = Float.NaN;
    private float mPendingMoveX = Float.NaN;

    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mAxisPaint;
    protected Paint mAxisLabelPaint;
    protected Paint mLimitLinePaint;
    protected Paint mRenderPaint;
    protected Paint mValuePaint;
    protected Paint mHighlightPaint;
    protected Paint mLegendPaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new ChartTouchListener(this);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    // ---- axes and transformers ----

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    /** The value/pixel converter of that axis side, prepared with the current ranges. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        prepareValuePxMatrix();
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
    }

    // ---- settings ----

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    /** Smallest space (dp) kept around the content on each side. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    /** Fixes the content area's offsets (pixels), instead of computing them from the labels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mCustomLeft = left;
        mCustomTop = top;
        mCustomRight = right;
        mCustomBottom = bottom;
        calculateOffsets();
        invalidate();
    }

    public void resetViewPortOffsets() {
        mCustomViewPortEnabled = false;
        calculateOffsets();
    }

    // ---- viewport ----

    /** Least zoom: the x range shown is at most the whole range divided by scaleX. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mScaleMinimaX = scaleX;
        mViewPortHandler.setMinimumScaleX(scaleX);
        mViewPortHandler.setMinimumScaleY(scaleY);
        invalidate();
    }

    /** Shows at most this much of the x range at once (the rest is reached by dragging). */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        // The minimum x scale, range divided by the maximum (100 / 20 gives 5), is recomputed from
        // the current x range in every calculateOffsets, so it follows data set later; the library
        // computes it once, from the range at the time of the call.
        applyVisibleRange();
        invalidate();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
        applyVisibleRange();
        invalidate();
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMinimum = minXRange;
        mVisibleXRangeMaximum = maxXRange;
        applyVisibleRange();
        invalidate();
    }

    private void applyVisibleRange() {
        float range = mXAxis.mAxisRange;
        float minScale = mScaleMinimaX;
        if (!Float.isNaN(mVisibleXRangeMaximum) && mVisibleXRangeMaximum > 0f && range > 0f) {
            minScale = Math.max(minScale, range / mVisibleXRangeMaximum);
        }
        mViewPortHandler.setMinimumScaleX(minScale);
        if (!Float.isNaN(mVisibleXRangeMinimum) && mVisibleXRangeMinimum > 0f && range > 0f) {
            mViewPortHandler.setMaximumScaleX(range / mVisibleXRangeMinimum);
        }
    }

    /** Resets zoom and pan so the whole x range shows. */
    public void fitScreen() {
        mScaleMinimaX = 1f;
        mVisibleXRangeMaximum = Float.NaN;
        mVisibleXRangeMinimum = Float.NaN;
        // Clears the visible range limits and the maximum x scale too, and resets only the x zoom
        // and pan, whereas the library's fitScreen also resets the y zoom and keeps the maximum
        // scale.
        mViewPortHandler.setMaximumScaleX(Float.MAX_VALUE);
        mViewPortHandler.setMinimumScaleX(1f);
        mViewPortHandler.setScaleX(1f);
        mViewPortHandler.setTransX(0f);
        calculateOffsets();
        postInvalidate();
    }

    /** Pans so that x is at the left edge of the content (once the chart has its size). */
    public void moveViewToX(float xValue) {
        mPendingMoveX = xValue;
        if (mViewPortHandler.contentWidth() > 0f) {
            applyPendingMove();
        }
        invalidate();
    }

    private void applyPendingMove() {
        if (Float.isNaN(mPendingMoveX)) return;
        prepareValuePxMatrix();
        float range = mXAxis.mAxisRange == 0f ? 1f : mXAxis.mAxisRange;
        float trans = -((mPendingMoveX - mXAxis.mAxisMinimum) / range) * mViewPortHandler.contentWidth()
                * mViewPortHandler.getScaleX();
        mViewPortHandler.setTransX(trans);
        mPendingMoveX = Float.NaN;
    }

    public float getLowestVisibleX() {
        MPPointD p = getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(
                mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        return (float) Math.max(mXAxis.mAxisMinimum, p.x);
    }

    public float getHighestVisibleX() {
        MPPointD p = getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
        return (float) Math.min(mXAxis.mAxisMaximum, p.x);
    }

    public float getXChartMax() {
        return mXAxis.mAxisMaximum;
    }

    public float getXChartMin() {
        return mXAxis.mAxisMinimum;
    }

    public float getXRange() {
        return mXAxis.mAxisRange;
    }

    // ---- ranges and offsets ----

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        calcMinMax();
        calculateOffsets();
    }

    protected void calcMinMax() {
        if (mData == null || mData.getEntryCount() == 0) {
            mXAxis.calculate(0f, 0f);
            mAxisLeft.calculate(0f, 0f);
            mAxisRight.calculate(0f, 0f);
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private float requiredYAxisWidth(YAxis axis) {
        applyAxisLabelPaint(axis);
        float max = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) {
            max = Math.max(max, mAxisLabelPaint.measureText(axis.getFormattedLabel(i)));
        }
        return max + axis.getXOffset() * 2f;
    }

    private void applyAxisLabelPaint(com.github.mikephil.charting.components.AxisBase axis) {
        mAxisLabelPaint.setTypeface(axis.getTypeface());
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setColor(axis.getTextColor());
    }

    @Override
    protected void calculateOffsets() {
        mAxisLeft.computeAxisValues(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeAxisValues(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);

        if (mCustomViewPortEnabled) {
            mViewPortHandler.restrainViewPort(mCustomLeft, mCustomTop, mCustomRight, mCustomBottom);
        } else {
            float offsetLeft = 0f, offsetRight = 0f, offsetTop = 0f, offsetBottom = 0f;
            // The legend always gets one line of room at the bottom; the library sizes and places
            // it by its alignment and orientation settings.
            if (mLegend != null && mLegend.isEnabled() && mData != null && mData.getDataSetCount() > 0) {
                mLegendPaint.setTextSize(mLegend.getTextSize());
                offsetBottom += Utils.getLineHeight(mLegendPaint) + mLegend.getYOffset();
            }
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()
                    && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
                offsetLeft += requiredYAxisWidth(mAxisLeft);
            }
            if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()
                    && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
                offsetRight += requiredYAxisWidth(mAxisRight);
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                float xLabelHeight = mXAxisRenderer.getLabelHeight() + mXAxis.getYOffset();
                XAxis.XAxisPosition pos = mXAxis.getPosition();
                if (pos == XAxis.XAxisPosition.BOTTOM) {
                    offsetBottom += xLabelHeight;
                } else if (pos == XAxis.XAxisPosition.TOP) {
                    offsetTop += xLabelHeight;
                } else if (pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    offsetBottom += xLabelHeight;
                    offsetTop += xLabelHeight;
                }
            }
            offsetTop += mExtraTopOffset;
            offsetRight += mExtraRightOffset;
            offsetBottom += mExtraBottomOffset;
            offsetLeft += mExtraLeftOffset;
            float minOffset = Utils.convertDpToPixel(mMinOffset);
            mViewPortHandler.restrainViewPort(Math.max(minOffset, offsetLeft), Math.max(minOffset, offsetTop),
                    Math.max(minOffset, offsetRight), Math.max(minOffset, offsetBottom));
        }
        applyVisibleRange();
        prepareValuePxMatrix();
        if (mViewPortHandler.contentWidth() > 0f) {
            applyPendingMove();
        }
        computeXAxisValues();
    }

    /** Label values of the x axis for the part of the range that shows. */
    private void computeXAxisValues() {
        float min = mXAxis.mAxisMinimum;
        float max = mXAxis.mAxisMaximum;
        if (mViewPortHandler.contentWidth() > 10f && mViewPortHandler.getScaleX() > 1f) {
            min = getLowestVisibleX();
            max = getHighestVisibleX();
        }
        mXAxis.computeAxisValues(min, max);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mChartTouchListener == null || mData == null) return false;
        if (!mTouchEnabled) return false;
        return mChartTouchListener.onTouch(this, event);
    }

    @Override
    protected void onSelectionCleared() {
        if (mChartTouchListener != null) mChartTouchListener.setLastHighlighted(null);
    }

    /**
     * The value nearest the touch point: in each data set the entries with the x nearest the touch,
     * of those the one nearest in pixels, within the highlight distance.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (set == null || !set.isVisible() || !set.isHighlightEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            double touchX = trans.getValuesByTouchPoint(x, y).x;
            float nearestX = Float.NaN;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float ex = set.getEntryForIndex(i).getX();
                if (Float.isNaN(nearestX) || Math.abs(ex - touchX) < Math.abs(nearestX - touchX)) {
                    nearestX = ex;
                }
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() != nearestX) continue;
                float px = trans.pixelX(e.getX());
                float py = trans.pixelY(e.getY());
                float dist = (float) Math.hypot(px - x, py - y);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = createHighlight(e, s, px, py, y, set.getAxisDependency());
                }
            }
        }
        if (best != null && bestDist > getMaxHighlightDistance()) {
            return null;
        }
        return best;
    }

    protected Highlight createHighlight(Entry e, int dataSetIndex, float px, float py, float touchY,
                                        YAxis.AxisDependency axis) {
        return new Highlight(e.getX(), e.getY(), px, py, dataSetIndex, axis);
    }

    // ---- drawing ----

    protected abstract void drawData(Canvas c);

    protected abstract void drawHighlighted(Canvas c, Highlight[] indices);

    protected abstract void drawValues(Canvas c);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        if (getWidth() > 0 && getHeight() > 0 && mViewPortHandler.getChartWidth() != getWidth()) {
            mViewPortHandler.setChartDimens(getWidth(), getHeight());
        }
        // Because ranges and offsets are rebuilt on every draw, entries changed after setData show
        // without notifyDataSetChanged here; the library keeps the old ranges until
        // notifyDataSetChanged is called.
        calcMinMax();
        calculateOffsets();

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        drawAxisLinesAndGrid(canvas);

        drawLimitLines(canvas, mAxisLeft, true);
        drawLimitLines(canvas, mAxisRight, true);

        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        if (valuesToHighlight()) {
            drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(clipRestoreCount);

        drawLimitLines(canvas, mAxisLeft, false);
        drawLimitLines(canvas, mAxisRight, false);

        mXAxisRenderer.renderAxisLabels(canvas);
        drawYAxisLabels(canvas, mAxisLeft);
        drawYAxisLabels(canvas, mAxisRight);

        drawValues(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private void drawAxisLinesAndGrid(Canvas c) {
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentBottom();
        Transformer trans = mLeftAxisTransformer;
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                mAxisPaint.setColor(mXAxis.getGridColor());
                mAxisPaint.setStrokeWidth(mXAxis.getGridLineWidth());
                for (float v : mXAxis.mEntries) {
                    float x = trans.pixelX(v);
                    if (mViewPortHandler.isInBoundsX(x)) c.drawLine(x, top, x, bottom, mAxisPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mAxisPaint.setColor(mXAxis.getAxisLineColor());
                mAxisPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
                XAxis.XAxisPosition pos = mXAxis.getPosition();
                if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                        || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    c.drawLine(left, top, right, top, mAxisPaint);
                }
                if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTTOM_INSIDE
                        || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    c.drawLine(left, bottom, right, bottom, mAxisPaint);
                }
            }
        }
        drawYAxisLineAndGrid(c, mAxisLeft, mLeftAxisTransformer, left);
        drawYAxisLineAndGrid(c, mAxisRight, mRightAxisTransformer, right);
    }

    private void drawYAxisLineAndGrid(Canvas c, YAxis axis, Transformer trans, float lineX) {
        if (!axis.isEnabled()) return;
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        if (axis.isDrawGridLinesEnabled()) {
            mAxisPaint.setColor(axis.getGridColor());
            mAxisPaint.setStrokeWidth(axis.getGridLineWidth());
            for (float v : axis.mEntries) {
                float y = trans.pixelY(v);
                c.drawLine(left, y, right, y, mAxisPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled()) {
            mAxisPaint.setColor(axis.getZeroLineColor());
            // The zero line takes whatever stroke width the paint last had (the grid width when
            // grid lines are on), while the library draws it with the axis's own zero line width.
            float y = trans.pixelY(0f);
            c.drawLine(left, y, right, y, mAxisPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(axis.getAxisLineColor());
            mAxisPaint.setStrokeWidth(axis.getAxisLineWidth());
            c.drawLine(lineX, mViewPortHandler.contentTop(), lineX, mViewPortHandler.contentBottom(), mAxisPaint);
        }
    }

    private void drawLimitLines(Canvas c, YAxis axis, boolean behindData) {
        if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) return;
        Transformer trans = axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
        for (LimitLine l : axis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float y = trans.pixelY(l.getLimit());
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLimitLinePaint);
            mLimitLinePaint.setPathEffect(null);

            String label = l.getLabel();
            if (label == null || label.equals("")) continue;
            mLimitLinePaint.setStyle(l.getTextStyle());
            mLimitLinePaint.setStrokeWidth(0.5f);
            mLimitLinePaint.setColor(l.getTextColor());
            mLimitLinePaint.setTypeface(l.getTypeface());
            mLimitLinePaint.setTextSize(l.getTextSize());
            float labelLineHeight = Utils.calcTextHeight(mLimitLinePaint, label);
            float xOffset = Utils.convertDpToPixel(4f) + l.getXOffset();
            float yOffset = l.getLineWidth() + labelLineHeight + l.getYOffset();
            switch (l.getLabelPosition()) {
                case RIGHT_TOP:
                    mLimitLinePaint.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(label, mViewPortHandler.contentRight() - xOffset, y - yOffset + labelLineHeight, mLimitLinePaint);
                    break;
                case RIGHT_BOTTOM:
                    mLimitLinePaint.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(label, mViewPortHandler.contentRight() - xOffset, y + yOffset, mLimitLinePaint);
                    break;
                case LEFT_TOP:
                    mLimitLinePaint.setTextAlign(Paint.Align.LEFT);
                    c.drawText(label, mViewPortHandler.contentLeft() + xOffset, y - yOffset + labelLineHeight, mLimitLinePaint);
                    break;
                default:
                    mLimitLinePaint.setTextAlign(Paint.Align.LEFT);
                    c.drawText(label, mViewPortHandler.contentLeft() + xOffset, y + yOffset, mLimitLinePaint);
                    break;
            }
        }
    }

    private void drawYAxisLabels(Canvas c, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        Transformer trans = axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
        applyAxisLabelPaint(axis);
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float xPos;
        if (left) {
            mAxisLabelPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            xPos = outside ? mViewPortHandler.contentLeft() - axis.getXOffset() : mViewPortHandler.contentLeft() + axis.getXOffset();
        } else {
            mAxisLabelPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            xPos = outside ? mViewPortHandler.contentRight() + axis.getXOffset() : mViewPortHandler.contentRight() - axis.getXOffset();
        }
        float offset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + axis.getYOffset();
        for (int i = 0; i < axis.mEntries.length; i++) {
            c.drawText(axis.getFormattedLabel(i), xPos, trans.pixelY(axis.mEntries[i]) + offset, mAxisLabelPaint);
        }
    }

    /**
     * Draws one square and label per data set in a single row from the content's left edge; the
     * library's legend also lists each colour of a multi-colour or stacked set and honours its
     * alignment and spacing settings.
     */
    private void drawLegend(Canvas c) {
        if (mLegend == null || !mLegend.isEnabled() || mData == null) return;
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setTypeface(mLegend.getTypeface());
        float formSize = Utils.convertDpToPixel(8f);
        float x = mViewPortHandler.contentLeft();
        float y = getHeight() - mLegend.getYOffset();
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (IDataSet<? extends Entry> set : sets) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            mLegendPaint.setColor(set.getColor());
            c.drawRect(x, y - formSize, x + formSize, y, mLegendPaint);
            x += formSize + Utils.convertDpToPixel(3f);
            mLegendPaint.setColor(mLegend.getTextColor());
            c.drawText(label, x, y, mLegendPaint);
            x += mLegendPaint.measureText(label) + Utils.convertDpToPixel(8f);
        }
    }

    /** Value text as the library's default value formatter writes it (one decimal). */
    protected String formatValue(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    protected void applyValuePaint(IDataSet<? extends Entry> set) {
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        mValuePaint.setTypeface(set.getValueTypeface());
    }

    /** Draws the selection cross-hair lines of a line or scatter data set. */
    protected void drawHighlightLines(Canvas c, float x, float y, int color, float width,
                                      boolean vertical, boolean horizontal) {
        mHighlightPaint.setColor(color);
        mHighlightPaint.setStrokeWidth(width);
        if (vertical) {
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        }
        if (horizontal) {
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }
}
