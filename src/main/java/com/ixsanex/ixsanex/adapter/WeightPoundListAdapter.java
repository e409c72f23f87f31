/*
 * Feeds a RecyclerView with pound weight rows from WeightItemLb values. It uses
 * WeightListViewHolder and the shared weight_list_item layout. Only values from 110 to 4850
 * inclusive get a label and a line bitmap; other values bind as empty rows. The dark flag is fixed
 * at construction; it sets the label colour and is passed to the bitmap drawing. The class also
 * has its own upward clip-disabling walk over a view's ancestors.
 */
package com.ixsanex.ixsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.WeightItemLb;

import java.util.List;

public class WeightPoundListAdapter  extends RecyclerView.Adapter<WeightListViewHolder> {

    private Context mContext;
    private List<WeightItemLb> mWeightItemList;
    private boolean mIsDark;

    /**
     * isDark is unboxed, so passing null throws NullPointerException.
     */
    public WeightPoundListAdapter(Context context, List<WeightItemLb> weightItemList, Boolean isDark)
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
        WeightItemLb weightItemLb = mWeightItemList.get(position);

        // Inclusive bounds: 110 and 4850 are drawn, while 109 and 4851 take the blank branch.
        if(weightItemLb.getWeightLb() >= 110 && weightItemLb.getWeightLb() <= 4850)
        {
            holder.getLblWeightItem().setText(weightItemLb.getWeightLbString());
            if(mIsDark)
                holder.getLblWeightItem().setTextColor(mContext.getResources().getColor(R.color.profile_dialog_info_divider));
            holder.getImageWeightItemLine().setImageBitmap(weightItemLb.getWeightLbLineBitmap(mContext, mIsDark));
        }
        else
        {
            // Resetting both views stops a recycled holder from keeping the previous row's label
            // and line.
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
     * Returns the raw getWeightLb value at position, or 0 when there is no list.
     */
    public int getItemWeightPound(int position)
    {
        if(mWeightItemList != null)
            return mWeightItemList.get(position).getWeightLb();
        return 0;
    }

    /**
     * Recursion climbs from v to the top: each ViewGroup on the way gets setClipChildren(false),
     * and the walk ends when the parent is null or not a View.
     */
    public void disableClipOnParents(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup)v);
            viewGroup.setClipChildren(false);
        }

        if (v.getParent() == null) {
            return;
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }
}
