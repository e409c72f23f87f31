/*
 * Fills a RecyclerView with glucose readings for the weekly fasting view, inflating
 * bgm_log_item_weekly and binding the list from its last element to its first. Each dated reading
 * shows its date, its time in the user's 12- or 24-hour format, and a coloured normal or high
 * status; a reading with no start date becomes a "no record" row. Dates and times come from the
 * first 19 characters of the start date, so every dated reading needs at least a full
 * yyyy-MM-ddTHH:mm:ss prefix.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.BGMData;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;
import java.util.Locale;

public class BgmWeeklyLogsListAdapter extends
        RecyclerView.Adapter<BgmWeeklyLogsListAdapter.BgmWeeklyLogsListViewHolder> {

    private BGMFastingWeeklyFragment bgmFastingWeeklyFragment;
    private FragmentActivity activity;

    private List<BGMData> bgmDataList;

    public List<BGMData> getBgmDataList() {
        return bgmDataList;
    }

    public void setBgmDataList(List<BGMData> bgmDataList) {
        this.bgmDataList = bgmDataList;
    }

    public BgmWeeklyLogsListAdapter(FragmentActivity activity, BGMFastingWeeklyFragment bgmFastingWeeklyFragment, List<BGMData> bgmDataList) {
        this.bgmFastingWeeklyFragment = bgmFastingWeeklyFragment;
        this.bgmDataList = bgmDataList;
        this.activity = activity;
    }

    @Override
    public BgmWeeklyLogsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bgm_log_item_weekly, parent, false);
        return new BgmWeeklyLogsListViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(BgmWeeklyLogsListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(BgmWeeklyLogsListViewHolder holder, final int position) {

        // Reverses order: with 7 readings, position 0 reads index 6 and position 6 reads index 0.
        BGMData bgmData = bgmDataList.get(bgmDataList.size() - position - 1);

        // Placeholder row: hides the content layout and time, turns off all caps on the date
        // label, shows the no-record label and sets the status to "--".
        if (bgmData.getStartDate() == null || bgmData.getStartDate().equals("")) {

            holder.listLayout.setVisibility(View.GONE);
            holder.listDate.setAllCaps(false);
            holder.listTime.setVisibility(View.GONE);
            holder.getListBgmStatus().setText("--");
            holder.noRecord.setVisibility(View.VISIBLE);
        } else {

            // Restores visibility, since a recycled holder may have last shown a placeholder.
            holder.noRecord.setVisibility(View.GONE);
            holder.listLayout.setVisibility(View.VISIBLE);
            //display date
            if (GeneralUtil.isChineseLocale()) {
                // The Chinese pattern places the year and day strings from resources after the
                // year and day fields, and MMM uses the Chinese month name.
                holder.getListDate().setText(GeneralUtil.convertDateFormat(
                        bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + activity.getString(R.string.year) + "MMMdd" + activity.getString(R.string.day), Locale.CHINESE));
            } else {
                // Non-Chinese locales show day, abbreviated month and year in English.
                holder.getListDate().setText(GeneralUtil.convertDateFormat(
                        bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", Locale.ENGLISH));
            }
            // All caps turns the English month abbreviation into capitals; the placeholder branch
            // turns it off again.
            holder.listDate.setAllCaps(true);
            //display time
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {

                // Time format 0 selects 12-hour patterns, with the day-period marker before the
                // time in Chinese and after it in English.
                if (GeneralUtil.isChineseLocale()) {
                    holder.getListTime().setText(GeneralUtil.convertDateFormat(
                            bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE));
                } else {
                    holder.getListTime().setText(GeneralUtil.convertDateFormat(
                            bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH));
                }

            } else {
                // Any other time format value shows a 24-hour HH:mm time.
                holder.getListTime().setText(GeneralUtil.convertDateFormat(
                        bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH));
            }

            holder.listTime.setVisibility(View.VISIBLE);
            //Glucose status

            String readingStatus = bgmData.getBgmStatus().name();

           // Status names other than normal or high, compared ignoring case, leave the text and
           // colour from the holder's previous binding.
           if(readingStatus.equalsIgnoreCase("normal")) {
                holder.getListBgmStatus().setText(R.string.normal);
                holder.listBgmStatus.setTextColor(Color.rgb(88,88,88));

            } else if(readingStatus.equalsIgnoreCase("high")) {
                holder.getListBgmStatus().setText(R.string.high);
                holder.listBgmStatus.setTextColor(Color.rgb(232, 110, 110));
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads from it.
        if (null != bgmDataList) {
            return bgmDataList.size();
        } else {
            return 0;
        }
    }

    public class BgmWeeklyLogsListViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout listLayout;
        private TextView listDate;
        private TextView listTime;

        private TextView listBgmStatus;

        private TextView noRecord;

        public TextView getListDate() {
            return listDate;
        }

        public void setListDate(TextView listDate) {
            this.listDate = listDate;
        }

        public TextView getListTime() {
            return listTime;
        }

        public void setListTime(TextView listTime) {
            this.listTime = listTime;
        }

        public TextView getListBgmStatus() {
            return listBgmStatus;
        }

        public void setListBgmStatus(TextView listBgmStatus) {
            this.listBgmStatus = listBgmStatus;
        }

        /**
         * Looks up the row widgets once per holder so each binding can reuse them.
         */
        public BgmWeeklyLogsListViewHolder(View itemView) {
            super(itemView);

            listLayout = itemView.findViewById(R.id.listLayout);
            listDate = itemView.findViewById(R.id.lbl_listDate);
            listTime = itemView.findViewById(R.id.lbl_listTime);
            listBgmStatus = itemView.findViewById(R.id.lbl_listBgmStatus);
            noRecord = itemView.findViewById(R.id.lbl_NoRecord);

        }
    }

}
