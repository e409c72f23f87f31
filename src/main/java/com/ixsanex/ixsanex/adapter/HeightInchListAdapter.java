/*
 * Feeds a RecyclerView with height rows built from HeightItemInch values. Each row uses
 * HeightListViewHolder and the shared height_list_item layout. Only values from 4 to 86 inclusive
 * get a feet label and a line bitmap. Every other value binds as an empty row. The dark flag is
 * fixed at construction; it sets the label colour and is passed to the bitmap drawing.
 */
package com.ixsanex.ixsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.HeightItemInch;

import java.util.List;

public class HeightInchListAdapter extends RecyclerView.Adapter<HeightListViewHolder>
{
    private Context mContext;
    private List<HeightItemInch> mHeightItemList;
    private boolean mIsDark;

    /**
     * isDark is unboxed into a primitive, so a null argument throws NullPointerException.
     */
    public HeightInchListAdapter(Context context, List<HeightItemInch> heightItemList, Boolean isDark)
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
        // The superclass default returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(HeightListViewHolder holder, int position)
    {
        HeightItemInch heightItemInch = mHeightItemList.get(position);

        // Bounds are inclusive: 4 and 86 are drawn, while 3 and 87 fall into the blank branch.
        if(heightItemInch.getHeightInch() >= 4 && heightItemInch.getHeightInch() <= 86)
        {
            holder.getLblHeightItem().setText(heightItemInch.getHeightFeetString());
            if(mIsDark)
                holder.getLblHeightItem().setTextColor(mContext.getResources().getColor(R.color.profile_dialog_info_divider));
            holder.getImageHeightItemLine().setImageBitmap(heightItemInch.getHeightFeetLineBitmap(mContext, mIsDark));
        }
        else
        {
            // Clearing both views keeps a recycled holder from showing the text and line of a row
            // it displayed before.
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
     * Returns the getHeightInch value of the item at position, or 0 when no list was supplied.
     */
    public int getItemHeightFeet(int position)
    {
        if(mHeightItemList != null)
            return mHeightItemList.get(position).getHeightInch();
        return 0;
    }

}
