/*
 * Tells ItemTouchHelper which gestures a list allows: drag up and down, and swipe toward start or
 * end. onMove accepts every move and onSwiped does nothing, so the class itself changes no list
 * data.
 */
package com.ixsanex.ixsanex.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperAdapter extends ItemTouchHelper.Callback
{

    private final ItemTouchHelperAdapter mAdapter;


    public ItemTouchHelperAdapter(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // START and END follow layout direction, so the swipe behaves the same in right-to-left
        // locales.
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
