/*
 * Caches the label and line image of one height_list_item row so the centimetre and inch adapters
 * can rebind it without repeated view lookups. The click handler is empty, and the constructor
 * registers no listener.
 */
package com.ixsanex.ixsanex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;

public class HeightListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView lblHeightItem;
    private ImageView imageHeightItemLine;

    /**
     * Both ids must exist in the inflated layout; otherwise findViewById returns null and the
     * adapters' setText calls would throw.
     */
    public HeightListViewHolder( View view ) {
        super(view);
        lblHeightItem = (TextView) view.findViewById(R.id.lblHeightItem);
        imageHeightItemLine = (ImageView) view.findViewById(R.id.imageHeightItemLine);
    }

    @Override
    public void onClick(View view) {
    }

    public TextView getLblHeightItem()
    {
        return lblHeightItem;
    }

    /**
     * Replacing the reference only redirects later binds; the row's visible content stays as it
     * is.
     */
    public void setLblHeightItem(TextView lblHeightItem)
    {
        this.lblHeightItem = lblHeightItem;
    }

    public ImageView getImageHeightItemLine()
    {
        return imageHeightItemLine;
    }

    public void setImageHeightItemLine(ImageView imageHeightItemLine)
    {
        this.imageHeightItemLine = imageHeightItemLine;
    }
}
