/*
 * Sets per-item offsets for a RecyclerView grid from one pixel value fixed in the constructor.
 */
package com.ixsanex.ixsanex.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the tiles of a grid: space pixels on every side of each cell, and space again
 * above the first row.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With space 16, each cell gets 8 on the left and 8 on the right, so neighbouring cells
        // sit 16 apart, and 16 below. Only adapter position 0 also gets 16 on top.
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
