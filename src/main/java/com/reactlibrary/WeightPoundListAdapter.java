/*
 * Feeds a RecyclerView of pound weight marks: each row shows the weight text and a line bitmap
 * taken from its WeightItemLb, but only when the weight falls within fixed bounds, and rows
 * outside them are blanked. The theme flag picks the text color and is also passed to the bitmap
 * builder. getItemWeightPound lets callers read the weight at a position, and disableClipOnParents
 * turns off child clipping up the view tree.
 */
package com.reactlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WeightPoundListAdapter extends RecyclerView.Adapter<WeightListViewHolder> {

    /**
     * Inclusive bounds compared against getWeightLb: 110 and 4850 are drawn, while 109 or 4851
     * give a blank row.
     */
    private final int maxWeightLb = 4850;
    private final int minWeightLb = 110;

    private List<WeightItemLb> mWeightItemList;
    private Context mContext;
    private boolean mIsDark;

    /**
     * isDarkTheme is unboxed into mIsDark, so it must not be null.
     */
    public WeightPoundListAdapter(Context context, List<WeightItemLb> weightItemList, Boolean isDarkTheme) {
        mContext = context;
        mWeightItemList = weightItemList;
        mIsDark = isDarkTheme;
    }



    @Override
    public WeightListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.weight_list_item, parent, false);
        return new WeightListViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(WeightListViewHolder viewHolder, int i) {
        WeightItemLb weightItem = mWeightItemList.get(i);

        if ((weightItem.getWeightLb() >= minWeightLb) && (weightItem.getWeightLb() <= maxWeightLb)) {
            viewHolder.getLblWeightItem().setText(weightItem.getWeightLbString());
            // White is the default color; the dark theme then overrides it with gray.
            viewHolder.getLblWeightItem().setTextColor(Color.WHITE);
            if(mIsDark) viewHolder.getLblWeightItem().setTextColor(Color.parseColor("#59585A"));
            viewHolder.getImageWeightItemLine().setImageBitmap(weightItem.getWeightLbLineBitmap(mContext, mIsDark));
        } else {
            // Clearing both text and bitmap keeps a recycled holder from showing a previous row's
            // value.
            viewHolder.getLblWeightItem().setText("");
            viewHolder.getImageWeightItemLine().setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != mWeightItemList ? mWeightItemList.size() : 0);
    }

    /**
     * Returns 0 only when the list is null; otherwise the position must be in range or get throws.
     */
    public int getItemWeightPound(int i)
    {
        if (null != mWeightItemList) {
            return mWeightItemList.get(i).getWeightLb();
        }
        else{
            return 0;
        }
    }

    /**
     * Sets clipChildren to false on v, if it is a ViewGroup, and on each ancestor, stopping once a
     * parent is null or is not a View.
     */
    public void disableClipOnParents(View v) {
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
        }

        if (v.getParent() == null) {
            return;
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }
}
