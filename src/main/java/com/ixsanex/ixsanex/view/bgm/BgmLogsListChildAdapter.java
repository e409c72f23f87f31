/*
 * Supplies RecyclerView rows from a list of aggregated BGM data, inflating bgm_log_child_item for
 * each row and walking the list from its last element to its first. The list reference is set by
 * the constructor or the setter and read by onBindViewHolder and getItemCount, so a replaced list
 * only affects rows the next time the RecyclerView rebinds. A null list is shown as zero rows.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.AggBGMData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;

public class BgmLogsListChildAdapter extends RecyclerView.Adapter<BgmLogsListChildAdapter.BgmLogsListChildViewHolder>{

    private List<AggBGMData> aggBgmDataList;
    private BgmLogsListAdapter bgmLogsListAdapter;

    public List<AggBGMData> getAggBgmDataList() {
        return aggBgmDataList;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller has to
     * trigger a refresh for the new list to show.
     */
    public void setAggBgmDataList(List<AggBGMData> aggBgmDataList) {
        this.aggBgmDataList = aggBgmDataList;
    }

    public BgmLogsListChildAdapter(BgmLogsListAdapter bgmLogsListAdapter, List<AggBGMData> aggBgmDataList) {
        this.bgmLogsListAdapter = bgmLogsListAdapter;
        this.aggBgmDataList = aggBgmDataList;
    }

    @Override
    public BgmLogsListChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bgm_log_child_item, parent, false);
        return new BgmLogsListChildViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(BgmLogsListChildViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(BgmLogsListChildViewHolder holder, final int position) {

        // Reverses the order so position 0 is the last element: with 3 items, position 0 reads
        // index 2 and position 2 reads index 0.
        AggBGMData aggBGMData = aggBgmDataList.get(aggBgmDataList.size() - position -1);

        if (aggBGMData.getDate() == null || aggBGMData.getDate().equals("")) {

        } else
        {

            Integer totalHigh = aggBGMData.getTotalNormal() + aggBGMData.getTotalHigh();



        }

        // Logs each bind under the parent adapter's class tag, together with the bound position.
        GeneralUtil.log(BgmLogsListAdapter.class, "BgmAdapter", "onBind position:" + position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked to read from it.
        if (null != aggBgmDataList) {
            return aggBgmDataList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds references to the row's widgets; the constructor looks none of them up, so each field
     * stays null until its setter is called.
     */
    public class BgmLogsListChildViewHolder extends RecyclerView.ViewHolder {

        private TextView weekLbl;
        private TextView totalReading;
        private TextView totalNormal;
        private TextView totalHigh;
        private View mView;
        private ViewGroup viewChildGroupContainer;
        private ImageView bottom_arrow;

        public BgmLogsListChildViewHolder(View itemView) {
            super(itemView);

        }

        public TextView getWeekLbl() {
            return weekLbl;
        }

        public void setWeekLbl(TextView weekLbl) {
            this.weekLbl = weekLbl;
        }

        public TextView getTotalReading() {
            return totalReading;
        }

        public void setTotalReading(TextView totalReading) {
            this.totalReading = totalReading;
        }

        public TextView getTotalNormal() {
            return totalNormal;
        }

        public void setTotalNormal(TextView totalNormal) {
            this.totalNormal = totalNormal;
        }

        public TextView getTotalHigh() {
            return totalHigh;
        }

        public void setTotalHigh(TextView totalHigh) {
            this.totalHigh = totalHigh;
        }

    }

}
