/*
 * RecyclerView asks this decoration for each card's offsets during layout. The answer depends on
 * the card's span index and span size in a GridLayoutManager.
 */
package com.ixsanex.ixsanex.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the two-column challenge cards: space pixels under every card and between the two
 * columns, none at the outer edges; a card that spans both columns gets no side gap.
 */
public class ChallengeItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ChallengeItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Set before the grid checks, so every item gets the bottom gap, even in a layout that is
        // not a grid or when the item spans the full row.
        outRect.bottom = space;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                && parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            if (params.getSpanSize() >= spanCount) {
                return;
            }
            if (params.getSpanIndex() == 0) {
                // Each side of the gutter gets half, so two neighbours add up to space. An odd
                // space loses one pixel: 15 gives 7 + 7.
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
        }
    }
}
