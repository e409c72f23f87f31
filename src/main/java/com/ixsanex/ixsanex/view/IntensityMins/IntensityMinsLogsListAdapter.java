/*
 * Adapts a list of daily intensity-minute records into RecyclerView rows, with the newest record
 * shown first. onBindViewHolder maps each adapter position to the list counted from its end and
 * formats the date for a Chinese or English locale. It fills the moderate, vigorous and total
 * minute labels. Days whose total is zero are collapsed to a zero-size, hidden row instead of
 * being removed from the list, so the row count always equals the list size. The fragment is used
 * only to look up string resources.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

import ixsanex.app.base.model.tracker.AggIntensityMinsData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;
import java.util.Locale;

public class IntensityMinsLogsListAdapter extends RecyclerView.Adapter<IntensityMinsLogsListAdapter.IntensityMinsLogsListViewHolder> {

    /**
     * Used only to resolve string resources for the date pattern and the minute labels.
     */
    private IntensityMinsFragment intensityMinsFragment;
    private List<AggIntensityMinsData> aggIntensityMinsDataList;

    public List<AggIntensityMinsData> getAggIntensityMinsDataList() {
        return aggIntensityMinsDataList;
    }

    /**
     * Swaps the list reference only and makes no notify call, so the rows change only after the
     * adapter is notified.
     */
    public void setAggIntensityMinsDataList(List<AggIntensityMinsData> aggIntensityMinsDataList) {
        this.aggIntensityMinsDataList = aggIntensityMinsDataList;
    }

    /**
     * The list may be null; getItemCount then reports zero rows, so binding never happens.
     */
    public IntensityMinsLogsListAdapter (IntensityMinsFragment intensityMinsFragment, List<AggIntensityMinsData> aggIntensityMinsData)
    {
        this.intensityMinsFragment = intensityMinsFragment;
        this.aggIntensityMinsDataList = aggIntensityMinsData;
    }

    @Override
    public IntensityMinsLogsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //initiate your layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.intensitymins_log_item, parent, false);

        //return it
        return new IntensityMinsLogsListViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(IntensityMinsLogsListViewHolder holder){
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(IntensityMinsLogsListViewHolder holder, int position) {
        //position reversed, since the data sorted ascending, then the recyclerview needs to be reversed
        AggIntensityMinsData item = aggIntensityMinsDataList.get(aggIntensityMinsDataList.size() - position - 1);

        // A day with both moderate and vigorous at zero counts as empty and is collapsed below.
        int totalMin = item.getVigorousIntensity() + item.getModerateIntensity();

        if(totalMin != 0) //display only if item has value record
        {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(holder.defaultLayoutParams);
            // The Chinese pattern puts the localized year and day suffixes after year, short month
            // and day. Other locales get day, short English month name and year, parsed from
            // yyyy-MM-dd input.
            if(GeneralUtil.isChineseLocale())
            {
                String date = GeneralUtil.convertDateFormat(item.getDate(), "yyyy-MM-dd", "yyyy"+intensityMinsFragment.getString(R.string.year)+"MMM"+"dd"+intensityMinsFragment.getString(R.string.day), Locale.CHINESE);
                holder.getDateLbl().setText(date);
            }
            else
            {
                String date = GeneralUtil.convertDateFormat(item.getDate(), "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                holder.getDateLbl().setText(date);
            }

            holder.getLblMinsModerate().setText(item.getModerateIntensity() + " " + intensityMinsFragment.getResources().getString(R.string.history_item_minutes));
            holder.getLblMinsVigorous().setText(item.getVigorousIntensity() + " " + intensityMinsFragment.getResources().getString(R.string.history_item_minutes));
            // The total shows only the number, without the minutes unit that the other two labels
            // carry.
            holder.getLblMinsTotal().setText(String.valueOf(totalMin));
        }
        else //don't display item if item doesn't have value record
        {
            // Zero-size layout params are needed as well as GONE so the row takes no height. A
            // recycled holder keeps these settings, so the non-empty branch restores them.
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        GeneralUtil.log(IntensityMinsLogsListAdapter.class,"IntensityMinAdapter","onBind position:" + position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return aggIntensityMinsDataList != null ? aggIntensityMinsDataList.size() : 0;
    }

    /**
     * Caches the row's labels and its original layout params so that rows recycled from empty days
     * can be restored.
     */
    public class IntensityMinsLogsListViewHolder extends RecyclerView.ViewHolder {

        private TextView dateLbl;
        private TextView lblMinsModerate;
        private TextView lblMinsVigorous;
        private TextView lblMinsTotal;
        private ViewGroup.LayoutParams defaultLayoutParams;


        public IntensityMinsLogsListViewHolder(View itemView) {
            super(itemView);
            // The item was inflated with a parent, so it already carries layout params here. They
            // are saved as the values to restore for non-empty rows.
            defaultLayoutParams = itemView.getLayoutParams();
            dateLbl = (TextView) itemView.findViewById(R.id.lblItemDate);
            lblMinsModerate = (TextView) itemView.findViewById(R.id.lblItemModerate);
            lblMinsVigorous = (TextView) itemView.findViewById(R.id.lblItemVigorous);
            lblMinsTotal = (TextView) itemView.findViewById(R.id.lblItemTotal);
        }

        public TextView getDateLbl() {
            return dateLbl;
        }

        public void setDateLbl(TextView dateLbl) {
            this.dateLbl = dateLbl;
        }

        public TextView getLblMinsModerate() {
            return lblMinsModerate;
        }

        public void setLblMinsModerate(TextView lblMinsModerate) {
            this.lblMinsModerate = lblMinsModerate;
        }

        public TextView getLblMinsVigorous() {
            return lblMinsVigorous;
        }

        public void setLblMinsVigorous(TextView lblMinsVigorous) {
            this.lblMinsVigorous = lblMinsVigorous;
        }

        public TextView getLblMinsTotal() {
            return lblMinsTotal;
        }

        public void setLblMinsTotal(TextView lblMinsTotal) {
            this.lblMinsTotal = lblMinsTotal;
        }

    }
}
