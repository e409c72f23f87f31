// Stand-in for DecoView (com.hookedonplay:decoviewlib, served by no registry reachable here): a
// view that draws its series as concentric-centred rings, each filled clockwise from the top to
// its current value; an event moves a ring's value (the stand-in shows the new value at once
// instead of animating over the event's duration).
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> mSeries = new ArrayList<>();
    private final List<Float> mPositions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public DecoView(Context context) {
        super(context);
        init();
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a ring and returns its index, which events use to move it. */
    public int addSeries(SeriesItem seriesItem) {
        mSeries.add(seriesItem);
        mPositions.add(seriesItem.getInitialValue());
        invalidate();
        return mSeries.size() - 1;
    }

    /** Moves the event's ring to the event's position. */
    public void addEvent(DecoEvent event) {
        int index = event.getIndex();
        if (index < 0 || index >= mSeries.size()) {
            return;
        }
        SeriesItem item = mSeries.get(index);
        float position = Math.max(item.getMinValue(), Math.min(item.getMaxValue(), event.getEndPosition()));
        mPositions.set(index, position);
        invalidate();
    }

    /** Current value of the ring at index. */
    public float getSeriesPosition(int index) {
        return mPositions.get(index);
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    /** Removes every ring. */
    public void deleteAll() {
        mSeries.clear();
        mPositions.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxWidth = 0f;
        for (SeriesItem item : mSeries) {
            maxWidth = Math.max(maxWidth, item.getLineWidth());
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float radius = size / 2f - maxWidth / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int i = 0; i < mSeries.size(); i++) {
            SeriesItem item = mSeries.get(i);
            float fraction = (mPositions.get(i) - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
            if (fraction <= 0f) {
                continue;
            }
            mPaint.setColor(item.getColor());
            mPaint.setStrokeWidth(item.getLineWidth());
            if (fraction >= 1f) {
                canvas.drawCircle(cx, cy, radius, mPaint);
            } else {
                canvas.drawArc(mArcRect, -90f, 360f * fraction, false, mPaint);
            }
        }
    }
}
