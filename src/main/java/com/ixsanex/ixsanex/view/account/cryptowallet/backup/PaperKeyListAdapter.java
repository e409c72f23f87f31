/*
 * RecyclerView adapter that lists paper key words, one row each. Each row shows the word numbered
 * by its 1-based position through the paperkey_keyword string. The constructor starts with an
 * empty list. setData replaces the contents by copying into the adapter's own list, but it does
 * not notify the RecyclerView, so the caller must notify after it for rows to redraw.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PaperKeyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private FragmentActivity mActivity;
    private List<String> mDataList;
    
    /**
     * Only view type the adapter builds; any other type gets no holder.
     */
    private static final int ITEM_TYPE = 1;
    
    
    public PaperKeyListAdapter(FragmentActivity act) {
        mActivity = act;
        mDataList = new ArrayList<>();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE: {
                View view = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.cryptowallet_paperkey_item,
                                                  parent, false);
                return new PaperKeyListAdapter.ViewHolder(view);
            }
        }
        return null;
    }
    
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE) {
            initData(holder, position);
        }
    }
    
    @Override
    public int getItemViewType(int position) {
    
        String mData = mDataList.get(position);
    
        // Every stored element is a String, so this is false only for a null entry, which gets
        // type 0 and is not bound.
        if (mData instanceof String) {
            return ITEM_TYPE;
        }
    
        return 0;
    }
    
    @Override
    public int getItemCount() {
        return mDataList.size();
    }
    
    public void setData(@NonNull List<String> mDataList) {
        // Clearing and re-adding keeps the same list instance, so later changes to the caller's
        // list do not reach the adapter.
        this.mDataList.clear();
        this.mDataList.addAll(mDataList);
    }
    
    private void initData(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PaperKeyListAdapter.ViewHolder mHolder = (PaperKeyListAdapter.ViewHolder) holder;
        final String mData = mDataList.get(position);
    
        // Numbers are position + 1 with no zero padding, e.g. position 0 shows 1.
        mHolder.lblText.setText(MessageFormat.format
                (mActivity.getString(R.string.paperkey_keyword),position+1));
        mHolder.lblContent.setText(mData);
    
    }
    
    /**
     * Caches the row's views once, so binding only sets text.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
    
        private RelativeLayout viewContainer;
        private TextView lblText;
        private TextView lblContent;
    
        ViewHolder(View itemView) {
            super(itemView);
            viewContainer = itemView.findViewById(R.id.viewContainer);
            lblText = itemView.findViewById(R.id.lblText);
            lblContent = itemView.findViewById(R.id.lblContent);
        }
    }
}
