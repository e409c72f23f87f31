/*
 * Binds a list of scale readings to RecyclerView rows, one reading per row, and groups consecutive
 * readings from the same calendar day under a single date header. Each row shows the cached user's
 * name and whether the reading came from a device or was entered by hand. It also shows the time
 * in the user's 12- or 24-hour setting, plus one metric picked by the current trend type, with
 * mass values in kg or converted to lb according to the user's unit. The list, trend type and bar
 * color can be swapped through setters, but none of them notifies the RecyclerView, so the caller
 * must refresh the adapter itself.
 */
package com.ixsanex.ixsanex.view.weight;

import ixsanex.app.base.model.scale.WeightData;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;
import java.util.Locale;

public class WeightLogsListAdapter extends RecyclerView.Adapter<WeightLogsListAdapter.WeighLogsListViewHolder> {
    private FragmentActivity mActivity;
    private List<WeightData> weightDatas;
    private WeighTrendMenu trendType;
    private int color;

    public WeightLogsListAdapter(FragmentActivity activity, List<WeightData> weightDatas
            , WeighTrendMenu trendType, int color) {
        this.mActivity = activity;
        this.weightDatas = weightDatas;
        this.trendType = trendType;
        this.color = color;
    }

    /**
     * Replaces the backing list without notifying observers. Grouping compares each row only with
     * the row before it, so same-day readings must sit next to each other for their header to
     * appear just once per day.
     */
    public void setWeightDatasList(List<WeightData> weightDatas) {
        this.weightDatas = weightDatas;
    }

    public void setTrendType(WeighTrendMenu trendType) {
        this.trendType = trendType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public WeightLogsListAdapter.WeighLogsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weight_log_item, parent, false);

        return new WeightLogsListAdapter.WeighLogsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WeightLogsListAdapter.WeighLogsListViewHolder holder, int position) {
        // Guards against a null or empty list; getItemCount already reports 0 rows in that case,
        // so binding normally never reaches here without data.
        if (weightDatas == null || weightDatas.size() <= 0) {
            //no available data
            return;
        } else {
            final WeightData weightData = weightDatas.get(position);

            boolean isNeedToShowDateAndPutColorDivider;

            // The first row always opens a day group and gets a transparent background (color 0);
            // every later row is painted white.
            if (position == 0) {
                isNeedToShowDateAndPutColorDivider = true;
                holder.logGroup.setBackgroundColor(0);
            } else {
                // Dates are cut to their first 19 characters, the length of yyyy-MM-ddTHH:mm:ss
                // (10 date + 1 'T' + 8 time), which drops any fraction or zone suffix; a shorter
                // string throws StringIndexOutOfBoundsException. Reducing both dates to yyyy-MM-dd
                // means readings at 08:00 and 21:30 on one day compare equal and share a header,
                // while a reading after midnight starts a new one.
                String compareBefore = weightDatas.get(position - 1).getDate().substring(0, 19);
                compareBefore = GeneralUtil.convertDateFormat(compareBefore, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");

                String compareCurr = weightData.getDate().substring(0, 19);
                compareCurr = GeneralUtil.convertDateFormat(compareCurr, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");

                isNeedToShowDateAndPutColorDivider = !compareCurr.equalsIgnoreCase(compareBefore);

                holder.logGroup.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            holder.colorDivider.setBackgroundColor(color);

            // A header row shows the date and user name and hides the thin log divider with
            // INVISIBLE, so the row keeps its height. A follow-on row removes the date block with
            // GONE and keeps the name's space with INVISIBLE, so the columns stay aligned.
            if (isNeedToShowDateAndPutColorDivider) {
                holder.dateGroup.setVisibility(View.VISIBLE);
                holder.logDivider.setVisibility(View.INVISIBLE);

                // Chinese locales build the header pattern from the localized year and day strings
                // placed around the month; other locales use day, short month name, then
                // four-digit year.
                if(GeneralUtil.isChineseLocale()){
                    String forChineseDateSet = weightData.getDate().substring(0, 19);

                    forChineseDateSet = GeneralUtil.convertDateFormat(forChineseDateSet,"yyyy-MM-dd'T'HH:mm:ss" ,
                            "yyyy" + mActivity.getString(R.string.year)+
                                    "MMM" + "dd" + mActivity.getString(R.string.day), Locale.CHINESE);
                    holder.lbldate.setText(forChineseDateSet);
                }else {
                    String dateForTitle = weightData.getDate().substring(0, 19);

                    dateForTitle = GeneralUtil.convertDateFormat(dateForTitle,"yyyy-MM-dd'T'HH:mm:ss" , "dd MMM yyyy");
                    holder.lbldate.setText(dateForTitle);
                }

                holder.lblName.setVisibility(View.VISIBLE);
            } else {
                holder.dateGroup.setVisibility(View.GONE);
                holder.logDivider.setVisibility(View.VISIBLE);

                holder.lblName.setVisibility(View.INVISIBLE);
            }

            // The name is passed to the shared text-limiting helper with a limit of 6 and is set
            // on every bind, even when the label is hidden.
            GeneralUtil.limitTextView(IxsanexCache.getInstance().getIxsanexUser().getUserName(), holder.lblName, 6);

            // A non-empty product code marks a reading taken by a device; a null or empty code
            // marks a manual entry.
            if (weightData.getProductCode() != null && !weightData.getProductCode().equalsIgnoreCase("")) {
                holder.lblType.setText(mActivity.getString(R.string.weight_logs_type_sense));
            } else {
                holder.lblType.setText(mActivity.getString(R.string.weight_logs_type_manual));
            }

            String dateTime;
            // A time format of 1 selects the 24-hour HH:mm pattern. Any other value selects a
            // 12-hour clock, with the AM/PM marker placed before the hours for Chinese and after
            // them otherwise.
            if(GeneralUtil.isChineseLocale()){
                //for Chinese locale
                if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                    dateTime = weightData.getDate().substring(0, 19);

                    dateTime = GeneralUtil.convertDateFormat(dateTime,"yyyy-MM-dd'T'HH:mm:ss" , "HH:mm");
                } else {
                    dateTime = weightData.getDate().substring(0, 19);
                    dateTime = GeneralUtil.convertDateFormat(dateTime,"yyyy-MM-dd'T'HH:mm:ss" , "ahh:mm", Locale.CHINESE);
                }
            }else{
                //for other
                if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                    dateTime = weightData.getDate().substring(0, 19);

                    dateTime = GeneralUtil.convertDateFormat(dateTime,"yyyy-MM-dd'T'HH:mm:ss" , "HH:mm");
                } else {
                    dateTime = weightData.getDate().substring(0, 19);
                    dateTime = GeneralUtil.convertDateFormat(dateTime,"yyyy-MM-dd'T'HH:mm:ss" , "hh:mm a");
                }
            }

            holder.lblTime.setText(dateTime);

            String itemContent;
            // Switching on a null trend type throws NullPointerException. Each value is formatted
            // to one decimal in the default locale, so 72.36 becomes 72.4. Weight and BoneMass
            // stay in kg when the user's unit equals kg (ignoring case) and are converted to lb
            // otherwise; body fat, muscle mass and body water get a percent sign.
            switch (trendType) {
                case Weight:
                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                        itemContent = String.format("%.1f", weightData.getWeight().floatValue()) + " " + mActivity.getString(R.string.kg);
                    } else {
                        itemContent = String.format("%.1f", GeneralUtil.convertKgToLb(weightData.getWeight().floatValue())) + " " + mActivity.getString(R.string.lb);
                    }

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, itemContent, 0.84f);
                    break;
                case BodyFat:
                    itemContent = String.format("%.1f",
                            weightData.getBodyFat()) + " %";
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, itemContent, 0.84f);
                    break;
                case MuscleMass:
                    itemContent = String.format("%.1f",
                            weightData.getMuscleMass())+ " %";
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, itemContent, 0.84f);
                    break;
                case BoneMass:
                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                        itemContent = String.format("%.1f",
                                weightData.getBoneMass().floatValue()) + " " + mActivity.getString(R.string.kg);
                    } else {
                        itemContent = String.format("%.1f",
                                GeneralUtil.convertKgToLb(weightData.getBoneMass().floatValue())) + " " + mActivity.getString(R.string.lb);
                    }

                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, itemContent, 0.84f);
                    break;
                case BodyWater:
                    itemContent = String.format("%.1f", weightData.getBodyWater()) + " %";
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, itemContent, 0.84f);
                    break;
                case BMI:
                    itemContent = String.format("%.1f", weightData.getMetabolism());
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, itemContent, 0.84f);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (weightDatas != null)
            return weightDatas.size();
        else return 0;
    }

    /**
     * Caches the row's sub-views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    public class WeighLogsListViewHolder extends RecyclerView.ViewHolder{
        public ViewGroup logGroup,
            dateGroup;
        public TextView lbldate,
                lblName,
                lblType,
                lblTime,
                lblWeight;
        public View colorDivider,
            logDivider;

        public WeighLogsListViewHolder(View itemView) {
            super(itemView);

            logGroup = itemView.findViewById(R.id.mainGroup);
            dateGroup = itemView.findViewById(R.id.dateGroup);
            lbldate = itemView.findViewById(R.id.lblDateTitle);
            colorDivider = itemView.findViewById(R.id.colorDivider);
            logDivider = itemView.findViewById(R.id.logDivider);
            lblName = itemView.findViewById(R.id.lblUserName);
            lblType = itemView.findViewById(R.id.lblLogType);
            lblTime = itemView.findViewById(R.id.lblLogTime);
            lblWeight = itemView.findViewById(R.id.lblItemContent);
        }
    }
}
