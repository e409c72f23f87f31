/*
 * Measures the RecyclerView itself by binding and measuring every adapter item in onMeasure,
 * adding them up along the orientation and taking the largest across it, then adding padding and
 * applying the parent's measure spec.
 */
package com.ixsanex.ixsanex.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that makes a wrap_content RecyclerView (one inside a scrolling screen)
 * exactly as tall, or as wide, as all of its items together.
 */
public class LinearLayoutManagerWrapContent extends LinearLayoutManager {

    public LinearLayoutManagerWrapContent(Context context) {
        super(context);
    }

    /**
     * Off, so that RecyclerView applies the adapter's changes and sets the state's item count
     * before onMeasure walks the items.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Every item is bound, not only the visible ones, so the cost grows with the item count.
        // With no items the size is just the padding.
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Each child is measured against the list's own spec minus its padding, so
            // match_parent children take the list's width.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), params.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), params.height);
            view.measure(childWidthSpec, childHeightSpec);
            int childWidth = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Handed back to the recycler at once, so the same view can be reused for layout.
            recycler.recycleView(view);

            // Example, vertical: three items 48px tall with 4px top and bottom margins give 3 × 56
            // = 168px, plus top and bottom padding.
            if (getOrientation() == VERTICAL) {
                height += childHeight;
                width = Math.max(width, childWidth);
            } else {
                width += childWidth;
                height = Math.max(height, childHeight);
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // EXACTLY takes the parent's size, AT_MOST caps the sum at it, and UNSPECIFIED, as inside
        // a scrolling parent, keeps the full sum.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }
}
