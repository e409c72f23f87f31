/*
 * Binds a list of WeightItemKg entries into RecyclerView rows, each showing a label and a line
 * image. Only entries from 50 to 2200 inclusive are drawn; others are bound blank, so the list can
 * hold padding entries around the drawable range. The dark flag is fixed at construction and picks
 * both the text color and the image variant.
 */
package com.reactlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WeightKilogramListAdapter extends RecyclerView.Adapter<WeightListViewHolder> {

    private Context mContext;
    private List<WeightItemKg> mWeightItemList;
    private boolean mIsDark;

    public WeightKilogramListAdapter(Context context, List<WeightItemKg> weightItemList, Boolean isDark) {
        this.mContext = context;
        this.mWeightItemList = weightItemList;
        this.mIsDark = isDark;
    }

    @NonNull
    @Override
    public WeightListViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_list_item, parent, false);
        return new WeightListViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The bounds are inclusive and compared with the raw stored value, so 50 and 2200 are drawn
     * while 49 and 2201 are blank.
     */
    private final int maxWeightKg = 2200;
    private final int minWeightKg = 50;
    
    @Override
    public void onBindViewHolder(WeightListViewHolder holder, int position) {
        final WeightItemKg weightItem = mWeightItemList.get(position);
        if(weightItem.getWeightKg() >= minWeightKg && weightItem.getWeightKg() <= maxWeightKg) {
            holder.getLblWeightItem().setText(weightItem.getWeightKgString());
            // Dark mode replaces the white text with a grey, and the same flag selects the dark
            // drawable below.
            holder.getLblWeightItem().setTextColor(Color.WHITE);
            if (mIsDark) {
                holder.getLblWeightItem().setTextColor(Color.parseColor("#59585A"));
            }
            holder.getImageWeightItemLine().setImageBitmap(weightItem.getWeightKgLineBitmap(mContext, mIsDark));
        } else {
            // Holders are recycled, so both views are cleared here. Otherwise a blank row could
            // keep the text and image of an earlier in-range entry.
            holder.getLblWeightItem().setText("");
            holder.getImageWeightItemLine().setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(mWeightItemList != null){
            return mWeightItemList.size();
        }
        return 0;
    }

    /**
     * Returns the stored value at index, or 0 when there is no list. An index outside the list
     * throws from List.get.
     */
    public int getItemWeightKilogram(int index) {
        if(mWeightItemList != null){
            return mWeightItemList.get(index).getWeightKg();
        }
        return 0;
    }
}
