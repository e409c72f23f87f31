/*
 * Feeds a RecyclerView with kilogram weight rows from WeightItemKg values. It uses
 * WeightListViewHolder on the weight_list_item layout. Only values from 50 to 2200 inclusive show
 * a label and a line bitmap; any other value binds as an empty row. The dark flag is fixed at
 * construction; it sets the label colour and is passed to the bitmap drawing.
 */
package com.ixsanex.ixsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.WeightItemKg;

import java.util.List;

public class WeightKilogramListAdapter  extends RecyclerView.Adapter<WeightListViewHolder> {

    private Context mContext;
    private List<WeightItemKg> mWeightItemList;
    private boolean mIsDark;

    /**
     * isDark is unboxed into the primitive field, so null throws NullPointerException.
     */
    public WeightKilogramListAdapter(Context context, List<WeightItemKg> weightItemList, Boolean isDark)
    {
        mContext = context;
        mWeightItemList = weightItemList;
        mIsDark = isDark;
    }

    @Override
    public WeightListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_list_item, parent, false);
        return new WeightListViewHolder(view);
    }

    @Override
    public long getItemId(int position)
    {
        // The superclass default returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(WeightListViewHolder holder, int position)
    {
        WeightItemKg weightItemKg = mWeightItemList.get(position);

        // Inclusive bounds: 50 and 2200 are drawn, while 49 and 2201 bind as blank rows.
        if(weightItemKg.getWeightKg() >= 50 && weightItemKg.getWeightKg() <= 2200)
        {
            holder.getLblWeightItem().setText(weightItemKg.getWeightKgString());
            if(mIsDark)
                holder.getLblWeightItem().setTextColor(mContext.getResources().getColor(R.color.profile_dialog_info_divider));
            holder.getImageWeightItemLine().setImageBitmap(weightItemKg.getWeightKgLineBitmap(mContext, mIsDark));
        }
        else
        {
            // Both views are reset so a recycled holder does not keep an earlier row's text or
            // line.
            holder.getLblWeightItem().setText("");
            holder.getImageWeightItemLine().setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount()
    {
        if(mWeightItemList != null)
            return mWeightItemList.size();
        return 0;
    }

    /**
     * Returns the raw getWeightKg value at position, or 0 when the adapter holds no list.
     */
    public int getItemWeightKilogram(int position)
    {
        if(mWeightItemList != null)
            return mWeightItemList.get(position).getWeightKg();
        return 0;
    }
}
