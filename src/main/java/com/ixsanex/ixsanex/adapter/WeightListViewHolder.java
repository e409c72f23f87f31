/*
 * Holds the label and line image of one weight_list_item row, which the kilogram and pound
 * adapters fill. It can also switch off child clipping from a view up through all of its
 * ancestors. The click handler is empty and the constructor registers no listener.
 */
package com.ixsanex.ixsanex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;

public class WeightListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView lblWeightItem;
    private ImageView imageWeightItemLine;

    public WeightListViewHolder(View view) {
        super(view);
        // Both ids must be present in the inflated layout, or the adapters' calls on these fields
        // throw NullPointerException.
        lblWeightItem = (TextView) view.findViewById(R.id.lblWeightItem);
        imageWeightItemLine = (ImageView) view.findViewById(R.id.imageWeightItemLine);
    }

    @Override
    public void onClick(View view) {
    }

    public TextView getLblWeightItem()
    {
        return lblWeightItem;
    }

    public void setLblWeightItem(TextView lblWeightItem)
    {
        this.lblWeightItem = lblWeightItem;
    }

    public ImageView getImageWeightItemLine()
    {
        return imageWeightItemLine;
    }

    public void setImageWeightItemLine(ImageView imageWeightItemLine)
    {
        this.imageWeightItemLine = imageWeightItemLine;
    }

    /**
     * Walks upward by recursion. v, if it is a ViewGroup, and each ancestor that is a ViewGroup
     * get setClipChildren(false), letting children draw outside their bounds. The walk stops at a
     * null parent or at the first parent that is not a View. For a row inside a RecyclerView
     * inside a layout, all three stop clipping.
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
