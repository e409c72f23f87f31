/*
 * Caches a row's label TextView and line ImageView, looked up by id once when the holder is built,
 * so binding does not search the layout again. It also offers a helper that lets a view draw
 * outside the bounds of its ancestors.
 */
package com.reactlibrary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class WeightListViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private TextView lblWeightItem;
    private ImageView imageWeightItemLine;

    public WeightListViewHolder(View itemView) {
        super(itemView);

        lblWeightItem = itemView.findViewById(R.id.lblWeightItem);
        imageWeightItemLine = itemView.findViewById(R.id.imageWeightItemLine);
    }

    @Override
    public void onClick(View v) {

    }

    public TextView getLblWeightItem() {
        return lblWeightItem;
    }

    public void setLblWeightItem(TextView lblWeightItem) {
        this.lblWeightItem = lblWeightItem;
    }

    public ImageView getImageWeightItemLine() {
        return imageWeightItemLine;
    }

    public void setImageWeightItemLine(ImageView imageWeightItemLine) {
        this.imageWeightItemLine = imageWeightItemLine;
    }

    /**
     * Turns off child clipping on v if it is a ViewGroup, then recurses up the parent chain. It
     * stops at the top, where the parent is null or is not a View.
     */
    public void disableClipOnParents(View v) {
        if (v instanceof ViewGroup) {
            ((ViewGroup)v).setClipChildren(false);
        }
        if (v.getParent()==null) {
            return;
        }
        if (v.getParent() instanceof View) {
            disableClipOnParents((View)v.getParent());
        }
    }
}
