/*
 * Lists individual sleep records as rows that show a start–end time range and a duration in hours
 * and minutes. Each bind formats the start and end strings in the 12- or 24-hour format of the
 * cached user and sets the row container's view id to the row position. Records with a duration of
 * at least 30 show an arrow and stay clickable, handing that position id to the owning
 * SleepSummaryFragment. Shorter records hide the arrow and have their listener removed.
 */
package com.ixsanex.ixsanex.view.dashboard.adapter;

import ixsanex.app.base.model.tracker.SleepData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;

import java.util.List;

public class SleepSummaryLogsListAdapter extends RecyclerView.Adapter<SleepSummaryLogsListAdapter.SleepLogsListViewHolder> {

    /**
     * Supplies the activity used for strings and text styling, and receives row selections.
     */
    private SleepSummaryFragment sleepSummaryFragment;
    private List<SleepData> sleepDatas;

    public SleepSummaryLogsListAdapter(SleepSummaryFragment sleepSummaryFragment, List<SleepData> sleepDatas) {
        this.sleepSummaryFragment = sleepSummaryFragment;
        this.sleepDatas = sleepDatas;
    }

    public List<SleepData> getSleepDatas() {
        return sleepDatas;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView; the caller has to trigger
     * the refresh.
     */
    public void setSleepDatas(List<SleepData> sleepDatas) {
        this.sleepDatas = sleepDatas;
    }

    @Override
    public SleepLogsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sleepLogsItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_log_item, parent, false);

        return new SleepLogsListViewHolder(sleepLogsItemLayout);
    }

    @Override
    public void onViewAttachedToWindow(SleepLogsListViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(SleepLogsListViewHolder holder, int position) {
        final SleepData item = sleepDatas.get(position);

        // The listener is attached first and removed again below for short records, so only rows
        // with a duration of at least 30 keep it.
        holder.getViewGroupContainer().setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int id = v.getId();
                GeneralUtil.log(SleepSummaryFragment.class, "SleepLogAdapater", "Selected item: " + id);
                if (item.getDuration() >= 30)
                    sleepSummaryFragment.goToSleepQualityFragment(v.getId());
            }
        });
        // The position becomes the container's id, which the listener reads back as the selected
        // row.
        holder.getViewGroupContainer().setId(position);

        String timefrom, timeto;
        // Time format 0 gives 12-hour times with an AM/PM marker; any other value gives 24-hour
        // times.
        if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
            // Only the first 19 characters, the date and time to the second, are parsed, and
            // anything after them is dropped. A string shorter than 19 characters throws
            // StringIndexOutOfBoundsException.
            timefrom = GeneralUtil.convertDateFormat(item.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a");
            timeto = GeneralUtil.convertDateFormat(item.getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a");
        } else {
            timefrom = GeneralUtil.convertDateFormat(item.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
            timeto = GeneralUtil.convertDateFormat(item.getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
        }
        String duration = timefrom + " - " + timeto;

        holder.getDateLbl().setText(duration);

        GeneralUtil.remakeItemValueAndTypeTextView(
                sleepSummaryFragment.getActivity(),
                holder.getDuration(),
                convertDurationLbl((float)item.getDuration()),
                0.78f
        );

        // Arrow visibility is set in both branches because a recycled holder keeps the state of
        // the row it last showed.
        if (item.getDuration() < 30) {
            holder.getArrow().setVisibility(View.INVISIBLE);
            holder.getViewGroupContainer().setOnClickListener(null);
        }
        else {
            holder.getArrow().setVisibility(View.VISIBLE);
        }

        GeneralUtil.log(SleepSummaryLogsListAdapter.class, "SleepLogAdapter", "onBind position:" + position);
    }

    /**
     * Splits minutes into whole hours and a remainder, e.g. 452 gives 7 and 32. The remainder is
     * printed rounded to no decimals in the default locale, so 90.6 gives (int)90.6 / 60 = 1 hour
     * and 30.6 rounded to 31 minutes.
     */
    private String convertDurationLbl(float dur) {

        int hr = (int)dur / 60;
        float min = dur % 60;

        String labelHr = sleepSummaryFragment.getActivity().getString(R.string.dashboard_item_sleep_hour);
        String labelMin = sleepSummaryFragment.getActivity().getString(R.string.dashboard_item_sleep_minute);

        return String.valueOf(hr) + " " + labelHr + " " + String.format("%,.0f", min) + " " + labelMin;
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is set.
        int ret = 0;

        if (sleepDatas != null) {
            ret = sleepDatas.size();
        }

        return ret;
    }

    /**
     * Looks up the container, title, content and arrow views once per inflated row, so later binds
     * reuse them.
     */
    public class SleepLogsListViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup viewGroupContainer;
        private TextView dateLbl, duration;
        private ImageView arrow;

        public SleepLogsListViewHolder(View itemView) {
            super(itemView);
            viewGroupContainer = (ViewGroup) itemView.findViewById(R.id.viewGroupContainer);
            dateLbl = (TextView)itemView.findViewById(R.id.lblItemTitle);
            duration = (TextView)itemView.findViewById(R.id.lblItemContent);
            arrow = (ImageView) itemView.findViewById(R.id.imgItemArrow);
        }

        public ViewGroup getViewGroupContainer() {
            return viewGroupContainer;
        }

        public void setViewGroupContainer(ViewGroup viewGroupContainer) {
            this.viewGroupContainer = viewGroupContainer;
        }

        public TextView getDateLbl() {
            return dateLbl;
        }

        public void setDateLbl(TextView dateLbl) {
            this.dateLbl = dateLbl;
        }

        public TextView getDuration() {
            return duration;
        }

        public void setDuration(TextView duration) {
            this.duration = duration;
        }

        public ImageView getArrow() {
            return arrow;
        }

        public void setArrow(ImageView arrow) {
            this.arrow = arrow;
        }
    }
}
