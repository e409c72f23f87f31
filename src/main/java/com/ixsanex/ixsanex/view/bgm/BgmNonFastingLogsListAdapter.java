/*
 * Fills a RecyclerView with non-fasting glucose readings, inflating bgm_log_item_nonfasting and
 * binding the list from its last element to its first. A reading with no start date becomes a "no
 * record" row; otherwise the row shows the time of day in the user's 12- or 24-hour format and
 * language, a coloured status label, and an icon and label for readings taken within or beyond two
 * hours after a meal. Because RecyclerView reuses holders, every branch sets visibility
 * explicitly, while the status text and meal icon are only overwritten when a known value is
 * found.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.BGMData;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;
import java.util.Locale;

public class BgmNonFastingLogsListAdapter extends
        RecyclerView.Adapter<BgmNonFastingLogsListAdapter.BgmNonFastingLogsListViewHolder> {

    private BGMNonFastingFragment bgmNonFastingFragment;
    /**
     * Used as the context for loading the meal-timing drawables.
     */
    private FragmentActivity mActivity;

    private List<BGMData> bgmDataList;

    public List<BGMData> getBgmDataList() {
        return bgmDataList;
    }

    public void setBgmDataList(List<BGMData> bgmDataList) {
        this.bgmDataList = bgmDataList;
    }

    public BgmNonFastingLogsListAdapter(FragmentActivity activity, BGMNonFastingFragment bgmNonFastingFragment, List<BGMData> bgmDataList) {
        this.bgmNonFastingFragment = bgmNonFastingFragment;
        this.bgmDataList = bgmDataList;
        this.mActivity = activity;
    }

    @Override
    public BgmNonFastingLogsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bgm_log_item_nonfasting, parent, false);
        return new BgmNonFastingLogsListViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(BgmNonFastingLogsListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(BgmNonFastingLogsListViewHolder holder, final int position) {

        // Reverses order so the last list element is row 0: with 5 readings, position 0 reads
        // index 4 and position 4 reads index 0.
        BGMData bgmData = bgmDataList.get(bgmDataList.size() - position - 1);

        // Placeholder row: hides the time and content layouts, shows the no-record label and puts
        // "--" in the status text.
        if (bgmData.getStartDate() == null || bgmData.getStartDate().equals("")) {

            holder.listLayout.setVisibility(View.GONE);
            holder.listTime.setVisibility(View.GONE);
            holder.labelLayout.setVisibility(View.GONE);
            holder.getListBgmStatus().setText("--");
            holder.noRecord.setVisibility(View.VISIBLE);
        } else {

            // Visibility is restored here because this holder may have last shown a placeholder
            // row.
            holder.noRecord.setVisibility(View.GONE);
            holder.listLayout.setVisibility(View.VISIBLE);
            //display time
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {

                // Time format 0 selects 12-hour patterns: the Chinese pattern puts the day-period
                // marker before the time, the English one after it.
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

            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.listTime.setVisibility(View.VISIBLE);
            //Glucose status
            String readingStatus = bgmData.getBgmStatus().name();

            // The status enum name is compared ignoring case; a status that is neither normal nor
            // high leaves the text and colour from the holder's previous binding.
            if(readingStatus.equalsIgnoreCase("normal")) {
                holder.getListBgmStatus().setText(R.string.normal);
                // Grey for normal readings, red for high ones.
                holder.listBgmStatus.setTextColor(Color.rgb(88,88,88));

            } else if(readingStatus.equalsIgnoreCase("high")) {
                holder.getListBgmStatus().setText(R.string.high);
                holder.listBgmStatus.setTextColor(Color.rgb(232, 110, 110));
            }

            //2H after/before meal
            Boolean nonfastingWithinHour = bgmData.getAdditionalData() != null && Boolean.TRUE.equals(bgmData.getAdditionalData().get("2hrs_after_meal"));

            // A true flag picks the within-two-hours icon and label and a false flag the
            // over-two-hours pair; a missing flag changes neither, so recycled values remain.
            if(nonfastingWithinHour) {

                holder.bgmIcon.setImageDrawable(GeneralUtil.getDrawable(R.drawable.legend_bg_nonfast_within2, mActivity));
                holder.nonFastingLabel.setText(R.string.non_fasting_within2h_bold);

            } else if(bgmData.getAdditionalData() != null && Boolean.FALSE.equals(bgmData.getAdditionalData().get("2hrs_after_meal"))) {

                holder.bgmIcon.setImageDrawable(GeneralUtil.getDrawable(R.drawable.legend_bg_nonfast_morethan2, mActivity));
                holder.nonFastingLabel.setText(R.string.non_fasting_exceed2h_bold);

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

    public class BgmNonFastingLogsListViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout listLayout, labelLayout;
        private TextView listTime;
        private ImageView bgmIcon;
        private TextView nonFastingLabel;
        private TextView listBgmStatus;
        private TextView noRecord;

        public ImageView getBgmIcon() {
            return bgmIcon;
        }

        public void setBgmIcon(ImageView bgmIcon) {
            this.bgmIcon = bgmIcon;
        }

        public TextView getNonFastingLabel() {
            return nonFastingLabel;
        }

        public void setNonFastingLabel(TextView nonFastingLabel) {
            this.nonFastingLabel = nonFastingLabel;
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
         * Looks up all row widgets once per holder so each binding can reuse them.
         */
        public BgmNonFastingLogsListViewHolder(View itemView) {
            super(itemView);

            listLayout = itemView.findViewById(R.id.listLayout);
            listTime = itemView.findViewById(R.id.lbl_listTime);
            labelLayout = itemView.findViewById(R.id.labelLayout);
            bgmIcon = itemView.findViewById(R.id.iconDotNonFasting);
            nonFastingLabel = itemView.findViewById(R.id.nonFastingDescLabel);
            listBgmStatus = itemView.findViewById(R.id.lbl_listBgmStatus);
            noRecord = itemView.findViewById(R.id.lbl_NoRecord);
        }
    }

}
