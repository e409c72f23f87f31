// Stand-in for MPAndroidChart's ChartTouchListener (library not served): turns touches on a chart
// into the library's gestures: a tap selects the nearest value (a second tap on it clears it),
// a drag pans a zoomed chart or selects along the finger, and every gesture is reported to the
// chart's OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;

    protected ChartGesture mLastGesture = ChartGesture.NONE;
    protected int mTouchMode = NONE;
    protected Highlight mLastHighlighted;
    protected final BarLineChartBase<?> mChart;
    protected final GestureDetector mGestureDetector;

    private float mTouchStartX;
    private float mTouchStartY;
    private float mLastX;
    private final float mDragTriggerDist = Utils.convertDpToPixel(3f);

    public ChartTouchListener(BarLineChartBase<?> chart) {
        this.mChart = chart;
        this.mGestureDetector = new GestureDetector(chart.getContext(), this);
    }

    public void setLastHighlighted(Highlight high) {
        mLastHighlighted = high;
    }

    public ChartGesture getLastGesture() {
        return mLastGesture;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mTouchMode == NONE) {
            mGestureDetector.onTouchEvent(event);
        }
        if (!mChart.isDragEnabled() && !mChart.isHighlightPerDragEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                endAction(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startAction(event);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    disallowParentIntercept(true);
                    float dx = event.getX() - mLastX;
                    mLastX = event.getX();
                    // Moves the view only along x by the finger's step, so a move from x 100 to
                    // 112 gives dx 12; the library's bar/line touch listener also moves along y
                    // and handles pinch zoom, which this one never does.
                    mChart.getViewPortHandler().translateX(dx);
                    OnChartGestureListener l = mChart.getOnChartGestureListener();
                    if (l != null) l.onChartTranslate(event, dx, 0f);
                    mChart.invalidate();
                } else if (mTouchMode == NONE && distance(event.getX(), mTouchStartX, event.getY(), mTouchStartY) > mDragTriggerDist) {
                    if (mChart.isDragEnabled()) {
                        boolean shouldPan = !mChart.getViewPortHandler().isFullyZoomedOutX();
                        if (shouldPan) {
                            mLastGesture = ChartGesture.DRAG;
                            mTouchMode = DRAG;
                            mLastX = event.getX();
                        } else if (mChart.isHighlightPerDragEnabled()) {
                            mLastGesture = ChartGesture.DRAG;
                            performHighlightDrag(event);
                        }
                    }
                } else if (mTouchMode == NONE && mLastGesture == ChartGesture.DRAG && mChart.isHighlightPerDragEnabled()) {
                    performHighlightDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No fling deceleration follows a fast drag here, while the library keeps
                // scrolling after release when drag deceleration is on.
                mTouchMode = NONE;
                disallowParentIntercept(false);
                endAction(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mChart.getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
    }

    private static float distance(float eventX, float startX, float eventY, float startY) {
        float dx = eventX - startX;
        float dy = eventY - startY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void startAction(MotionEvent me) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartGestureStart(me, mLastGesture);
    }

    public void endAction(MotionEvent me) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartGestureEnd(me, mLastGesture);
        mLastGesture = ChartGesture.NONE;
    }

    /** Selects h, or clears the selection when h is nothing or the value already selected. */
    protected void performHighlight(Highlight h) {
        if (h == null || h.equalTo(mLastHighlighted)) {
            mChart.highlightValue(null, true);
            mLastHighlighted = null;
        } else {
            mChart.highlightValue(h, true);
            mLastHighlighted = h;
        }
    }

    private void performHighlightDrag(MotionEvent e) {
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        if (h != null && !h.equalTo(mLastHighlighted)) {
            mLastHighlighted = h;
            mChart.highlightValue(h, true);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartSingleTapped(e);
        if (!mChart.isHighlightPerTapEnabled()) return false;
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()));
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartDoubleTapped(e);
        return super.onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartLongPressed(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
