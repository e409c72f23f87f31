/*
 * Feeds a RecyclerView with centimetre height rows, one per HeightItemCm in the list passed in,
 * and displays each row through HeightListViewHolder on the height_list_item layout. A row shows
 * its label and line bitmap only for values from 10 to 220 inclusive. Any other value renders as
 * an empty row. The dark flag is fixed at construction; it sets the label colour and is passed to
 * the bitmap drawing.
 */
package com.ixsanex.ixsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.HeightItemCm;

import java.util.List;

public class HeightCentimeterListAdapter extends RecyclerView.Adapter<HeightListViewHolder> {

    private Context mContext;
    private List<HeightItemCm> mHeightItemList;
    private boolean mIsDark;

    /**
     * isDark is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public HeightCentimeterListAdapter(Context context, List<HeightItemCm> heightItemList, Boolean isDark)
    {
        mContext = context;
        mHeightItemList = heightItemList;
        mIsDark = isDark;
    }

    @Override
    public HeightListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.height_list_item, parent, false);
        return new HeightListViewHolder(view);
    }

    @Override
    public long getItemId(int position)
    {
        // Defers to RecyclerView.Adapter, whose default returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(HeightListViewHolder holder, int position)
    {
        HeightItemCm heightItemCm = mHeightItemList.get(position);

        if(heightItemCm.getHeightCentimeter() >= 10 && heightItemCm.getHeightCentimeter() <= 220)
        {
            holder.getLblHeightItem().setText(heightItemCm.getHeightCentimeterString());
            // In light mode the colour is not touched, so the label keeps the layout's own text
            // colour.
            if(mIsDark)
                holder.getLblHeightItem().setTextColor(mContext.getResources().getColor(R.color.profile_dialog_info_divider));
            holder.getImageHeightItemLine().setImageBitmap(heightItemCm.getHeightMiliMeterLineBitmap(mContext, mIsDark));
        }
        else
        {
            // Holders are recycled, so both views must be cleared here; otherwise an out-of-range
            // row would still show a previous row's text and line.
            holder.getLblHeightItem().setText("");
            holder.getImageHeightItemLine().setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount()
    {
        if(mHeightItemList != null)
            return mHeightItemList.size();
        return 0;
    }

    /**
     * Returns the raw getHeightCentimeter value at position, or 0 when the adapter was built with
     * a null list. A position past the end still throws from List.get.
     */
    public int getItemHeightMilimeter(int position)
    {
        if(mHeightItemList != null)
            return mHeightItemList.get(position).getHeightCentimeter();
        return 0;
    }
}
