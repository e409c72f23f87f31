/*
 * Feeds an expandable list of blood-glucose log groups. Each group is a period summary with normal
 * and high totals, and each child is one reading with a date, time and status. Groups are shown
 * last to first: displayed position p reads item size - p - 1 of bgmGroupItemList, and the child
 * list stored under that same index in bgmChildMap. getGroupView fills the summary row in month or
 * year form, depending on menuTypeBGMLogListAdapter, and getChildView fills a reading row. Both
 * reuse recycled rows through view holders kept as view tags, so each bind sets every widget's
 * text and visibility again.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.enummodel.BgmStatus;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.BgmChildItem;
import com.ixsanex.ixsanex.model.BgmGroupItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public class BgmLogsListAdapter extends BaseExpandableListAdapter {

    /**
     * Group summaries in stored order. The list displays them in reverse, and the reference is
     * held as given, not copied.
     */
    private List<BgmGroupItem> bgmGroupItemList;

    /**
     * Child readings keyed by a group's index in bgmGroupItemList, not by its displayed position.
     */
    private HashMap<Integer, List<BgmChildItem>> bgmChildMap;

    private FragmentActivity mActivity;

    /**
     * Selects how getGroupView labels and fills a group row. Only month and year produce content.
     */
    public MenuType menuTypeBGMLogListAdapter;

    /**
     * Reloaded from the bgm_status array on each child bind and indexed by status ordinal.
     */
    private String[] statusArr;

    /**
     * Swaps in new data and asks the list to redraw. Either argument may be null; getGroupCount
     * and getChildrenCount then report zero.
     */
    public void setData(List<BgmGroupItem> bgmGroupItemList, HashMap<Integer, List<BgmChildItem>> bgmChildMap) {
        this.bgmGroupItemList = bgmGroupItemList;
        this.bgmChildMap = bgmChildMap;

        notifyDataSetChanged();
    }

    /**
     * If activity is null, getGroupView later returns the recycled row untouched and getChildView
     * cannot load resources.
     */
    public BgmLogsListAdapter(FragmentActivity activity, List<BgmGroupItem> bgmGroupItemList, HashMap<Integer, List<BgmChildItem>> bgmChildMap, MenuType menuType) {
        mActivity = activity;
        this.bgmGroupItemList = bgmGroupItemList;
        this.bgmChildMap = bgmChildMap;
        this.menuTypeBGMLogListAdapter = menuType;
    }

    @Override
    public int getGroupCount() {
        if (bgmGroupItemList == null) return 0;
        else return bgmGroupItemList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same reversed index as the row views: with 4 groups, position 0 reads item 3
        // and map key 3. It returns 0 when either collection is null, when that group item is
        // null, or when no child list is stored under the key.
        if (bgmGroupItemList == null || bgmChildMap == null) return 0;
        else {
            if(bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1) == null)
                return 0;

            if(bgmChildMap.get(bgmGroupItemList.size() - groupPosition - 1) == null)
                return 0;

            return bgmChildMap.get(bgmGroupItemList.size() - groupPosition - 1).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Indexes the list in stored order, without the reversal applied by the other lookups.
        return bgmGroupItemList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Logger.info(BgmLogsListAdapter.class, "check value :  "+ (bgmGroupItemList.size() - groupPosition - 1) + childPosition + groupPosition+ bgmGroupItemList.size() );
        // Expects a position below what getChildrenCount reported. If no list is stored under the
        // reversed key, get returns null and the next call throws NullPointerException.
        return bgmChildMap.get(bgmGroupItemList.size() - groupPosition - 1).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0. hasStableIds returning false tells the list not to
        // rely on these ids.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View view = convertView;

        GroupViewHolder groupViewHolder = null;

        // Without an activity there is no inflater or string source, so the recycled row is handed
        // back as is, possibly null.
        if (mActivity == null) return view;

        // A new row is inflated and given a holder once. Recycled rows carry their holder as the
        // tag, so findViewById runs only on inflation.
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bgm_log_item, null);

            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);

        } else
            groupViewHolder = (GroupViewHolder) view.getTag();


        int totalReadings = 0;

        // Only month and year are handled. In week mode, or year mode with an empty list, the row
        // is returned showing whatever a recycled view last held, or the layout defaults for a new
        // one.
        if(menuTypeBGMLogListAdapter == MenuType.month) {
            if (bgmGroupItemList == null || bgmGroupItemList.size() <= 0) {
                // The generic week template gets groupPosition + 1 in its {0} slot, so the first
                // row reads as week 1. The whole string is then made bold.
                SpannableString stringNotStyled = new SpannableString(MessageFormat.format(mActivity.getString(R.string.lbl_logs_week), groupPosition + 1));
                stringNotStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, stringNotStyled.length(), 0);
                groupViewHolder.getTextViewWeek().setText(stringNotStyled);

                // Every count, image and arrow is hidden and the no-record text is shown. All of
                // them must be set here, because a recycled row may come from a group that had
                // readings.
                groupViewHolder.getTextViewTotalReading().setVisibility(View.GONE);
                groupViewHolder.getTextViewTotalNormal().setVisibility(View.GONE);
                groupViewHolder.getTextViewTotalHigh().setVisibility(View.GONE);
                groupViewHolder.imageArrow.setVisibility(View.GONE);
                groupViewHolder.imageViewListBgNormal.setVisibility(View.GONE);
                groupViewHolder.imageViewListBgHigh.setVisibility(View.GONE);
                groupViewHolder.textViewNoRecord.setVisibility(View.VISIBLE);
                groupViewHolder.getTextViewNoRecord().setText(R.string.lbl_no_record_found);

            } else {
                // The total is normal plus high for the group at the reversed index. For example,
                // with 4 groups, position 1 reads item 2.
                totalReadings = bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalNormal() + bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalHigh();
                int month = bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getIndex();
                Logger.info(BgmLogsListAdapter.class, "bgm group  :  " + month + ", total: " + totalReadings);
                // The label array is week_number whichever locale is set. It is indexed by the
                // reversed position, so it needs at least as many entries as there are groups, or
                // an ArrayIndexOutOfBoundsException follows.
                String[] bgmWeeks = GeneralUtil.isChineseLocale() ?  groupViewHolder.getTextViewWeek().getContext().getResources().getStringArray(R.array.week_number):groupViewHolder.getTextViewWeek().getContext().getResources().getStringArray(R.array.week_number);

                // A group with zero readings keeps its week label but switches to the no-record
                // look.
                if (totalReadings == 0) {
                    groupViewHolder.getTextViewWeek().setText(GeneralUtil.fromHtml(bgmWeeks[(bgmGroupItemList.size() - groupPosition - 1)]));

                    groupViewHolder.getTextViewTotalReading().setVisibility(View.GONE);
                    groupViewHolder.getTextViewTotalNormal().setVisibility(View.GONE);
                    groupViewHolder.getTextViewTotalHigh().setVisibility(View.GONE);
                    groupViewHolder.imageArrow.setVisibility(View.GONE);
                    groupViewHolder.imageViewListBgNormal.setVisibility(View.GONE);
                    groupViewHolder.imageViewListBgHigh.setVisibility(View.GONE);
                    groupViewHolder.textViewNoRecord.setVisibility(View.VISIBLE);
                    groupViewHolder.getTextViewNoRecord().setText(R.string.lbl_no_record_found);

                } else {

                    // The week label is parsed as HTML through GeneralUtil.fromHtml, so markup in
                    // the array entry is rendered rather than shown as text.
                    groupViewHolder.getTextViewWeek().setText(GeneralUtil.fromHtml(bgmWeeks[(bgmGroupItemList.size() - groupPosition - 1)]));
                    // Each template is formatted with MessageFormat, with the count going into
                    // {0}. MessageFormat applies locale number formatting, so large counts may
                    // show grouping separators.
                    groupViewHolder.getTextViewTotalReading().setText(MessageFormat.format(mActivity.getString(R.string.lbl_logs_readings), totalReadings));
                    groupViewHolder.getTextViewTotalNormal().setText(MessageFormat.format(mActivity.getString(R.string.lbl_logs_normal), bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalNormal()));
                    groupViewHolder.getTextViewTotalHigh().setText(MessageFormat.format(mActivity.getString(R.string.lbl_logs_high), bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalHigh()));

                    // Visibility is restored on every bind because a recycled row may have had
                    // these hidden by the no-record branch.
                    groupViewHolder.getTextViewTotalReading().setVisibility(View.VISIBLE);
                    groupViewHolder.getTextViewTotalNormal().setVisibility(View.VISIBLE);
                    groupViewHolder.getTextViewTotalHigh().setVisibility(View.VISIBLE);
                    groupViewHolder.imageArrow.setVisibility(View.VISIBLE);
                    groupViewHolder.imageViewListBgNormal.setVisibility(View.VISIBLE);
                    groupViewHolder.imageViewListBgHigh.setVisibility(View.VISIBLE);
                    groupViewHolder.textViewNoRecord.setVisibility(View.GONE);

                    // Arrow rotation shows the state: 270 degrees when expanded and 90 when
                    // collapsed. Padding is reset to zero in both cases.
                    if (isExpanded) {
                        groupViewHolder.getItemView().setPadding(0, 0, 0, 0);
                        groupViewHolder.getImageArrow().setRotation(270);
                    } else {
                        groupViewHolder.getItemView().setPadding(0, 0, 0, 0);
                        groupViewHolder.getImageArrow().setRotation(90);
                    }
                }
            }
        }

        else if (menuTypeBGMLogListAdapter == MenuType.year) {
            // Year rows build their label from the group's month name and index value. The order
            // of the parts depends on the locale, and an empty list leaves the row as it was.
            if (bgmGroupItemList != null && bgmGroupItemList.size() > 0) {
                totalReadings = bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalNormal() + bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalHigh();
                Logger.info(BgmLogsListAdapter.class, "bgm group  :  " + groupPosition + ", total: " + totalReadings);

                if (totalReadings == 0) {
                    String yearFormat = "";
                    // In a Chinese locale the label is the index, then the year string resource,
                    // then the month name. Elsewhere it is the month name, a space, then the
                    // index, so month name M with index 7 gives M 7.
                    if(GeneralUtil.isChineseLocale()) {
                        yearFormat = String.valueOf(bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getIndex())+ groupViewHolder.getTextViewWeek().getContext().getResources().getString(R.string.year) + bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getMonthName();
                    }
                    else
                        yearFormat = bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getMonthName() + " " + String.valueOf(bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getIndex());

                    // Bold is applied across the label's full length.
                    SpannableString stringNotStyled = new SpannableString(yearFormat);
                    stringNotStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, stringNotStyled.length(), 0);
                    groupViewHolder.getTextViewWeek().setText(stringNotStyled);

                    // As in month mode, every widget's visibility is set, so a recycled row from a
                    // group with readings does not keep its counts showing.
                    groupViewHolder.getTextViewTotalReading().setVisibility(View.GONE);
                    groupViewHolder.getTextViewTotalNormal().setVisibility(View.GONE);
                    groupViewHolder.getTextViewTotalHigh().setVisibility(View.GONE);
                    groupViewHolder.imageArrow.setVisibility(View.GONE);
                    groupViewHolder.imageViewListBgNormal.setVisibility(View.GONE);
                    groupViewHolder.imageViewListBgHigh.setVisibility(View.GONE);
                    groupViewHolder.textViewNoRecord.setVisibility(View.VISIBLE);
                    groupViewHolder.getTextViewNoRecord().setText(R.string.lbl_no_record_found);

                } else {

                    // The same label as the zero-reading branch above is built again here, before
                    // the counts are shown.
                    String yearFormat = "";
                    if(GeneralUtil.isChineseLocale()) {
                        yearFormat = String.valueOf(bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getIndex())+ groupViewHolder.getTextViewWeek().getContext().getResources().getString(R.string.year) + bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getMonthName();
                    }
                    else
                        yearFormat = bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getMonthName() + " " + String.valueOf(bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getIndex());

                    SpannableString spannableString = new SpannableString(yearFormat);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                    groupViewHolder.getTextViewWeek().setText(spannableString);

                    groupViewHolder.getTextViewTotalReading().setText(MessageFormat.format(mActivity.getString(R.string.lbl_logs_readings), totalReadings));
                    groupViewHolder.getTextViewTotalNormal().setText(MessageFormat.format(mActivity.getString(R.string.lbl_logs_normal), bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalNormal()));
                    groupViewHolder.getTextViewTotalHigh().setText(MessageFormat.format(mActivity.getString(R.string.lbl_logs_high), bgmGroupItemList.get(bgmGroupItemList.size() - groupPosition - 1).getTotalHigh()));

                    groupViewHolder.getTextViewTotalReading().setVisibility(View.VISIBLE);
                    groupViewHolder.getTextViewTotalNormal().setVisibility(View.VISIBLE);
                    groupViewHolder.getTextViewTotalHigh().setVisibility(View.VISIBLE);
                    groupViewHolder.imageArrow.setVisibility(View.VISIBLE);
                    groupViewHolder.imageViewListBgNormal.setVisibility(View.VISIBLE);
                    groupViewHolder.imageViewListBgHigh.setVisibility(View.VISIBLE);
                    groupViewHolder.textViewNoRecord.setVisibility(View.GONE);

                    // Same arrow rule as month mode: 270 when expanded, 90 when collapsed.
                    if (isExpanded) {
                        groupViewHolder.getItemView().setPadding(0, 0, 0, 0);
                        groupViewHolder.getImageArrow().setRotation(270);
                    } else {
                        groupViewHolder.getItemView().setPadding(0, 0, 0, 0);
                        groupViewHolder.getImageArrow().setRotation(90);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;

        ChildViewHolder childViewHolder = null;

        // getChild runs three times, once per field, and each call applies the reversed group
        // index.
        String date = ((BgmChildItem) getChild(groupPosition, childPosition)).getDate();
        String time = ((BgmChildItem) getChild(groupPosition, childPosition)).getTime();
        BgmStatus bgmStatus = ((BgmChildItem) getChild(groupPosition, childPosition)).getBgmStatus();
        statusArr = mActivity.getResources().getStringArray(R.array.bgm_status);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bgm_log_child_item, null);

            childViewHolder = new ChildViewHolder(view);
            view.setTag(childViewHolder);
        } else
            childViewHolder = (ChildViewHolder) view.getTag();

        // The date is upper-cased with the default locale's rules.
        childViewHolder.getTextViewDate().setText(date.toUpperCase());
        childViewHolder.getTextViewTime().setText(time);
        TextView textViewStatus = childViewHolder.getTextViewStatus();
        // Ordinal 0 gets the vo2max_info_title color and every other status gets bgm_high. Both
        // take their label from statusArr at the ordinal, so bgm_status needs an entry for each
        // status that can occur.
        if(bgmStatus.ordinal() == 0) {
            textViewStatus.setText(statusArr[bgmStatus.ordinal()]);
            textViewStatus.setTextColor(mActivity.getResources().getColor(R.color.vo2max_info_title));
        }
        else {
            textViewStatus.setText(statusArr[bgmStatus.ordinal()]);
            textViewStatus.setTextColor(mActivity.getResources().getColor(R.color.bgm_high));

        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reading rows are display-only and cannot be selected.
        return false;
    }

    /**
     * Passed in at construction. getGroupView has no branch for week, so week rows keep their
     * recycled or default content.
     */
    public enum MenuType {
        week, month, year
    }

    /**
     * Caches the date, time and status views of a bgm_log_child_item row, so rebinding a recycled
     * row skips the lookups.
     */
    private class ChildViewHolder {
        private View itemView;
        private TextView textViewDate;
        private TextView textViewTime;
        private TextView textViewStatus;

        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            textViewDate = (TextView) itemView.findViewById(R.id.lbl_date);
            textViewTime = (TextView) itemView.findViewById(R.id.lbl_time);
            textViewStatus = (TextView) itemView.findViewById(R.id.lbl_status);
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public TextView getTextViewDate() {
            return textViewDate;
        }

        public void setTextViewDate(TextView textViewDate) {
            this.textViewDate = textViewDate;
        }

        public TextView getTextViewTime() {
            return textViewTime;
        }

        public void setTextViewTime(TextView textViewTime) {
            this.textViewTime = textViewTime;
        }

        public TextView getTextViewStatus() {
            return textViewStatus;
        }

        public void setTextViewStatus(TextView textViewStatus) {
            this.textViewStatus = textViewStatus;
        }
    }

    /**
     * Caches the widgets of a bgm_log_item row. getGroupView reads some fields directly, which the
     * enclosing class may do with a nested class's private members.
     */
    public static class GroupViewHolder {
        private View itemView;
        private ViewGroup viewGroupContainer;
        private TextView textViewWeek;
        private TextView textViewTotalReading;
        private TextView textViewTotalNormal;
        private TextView textViewTotalHigh;
        private TextView textViewNoRecord;

        private ImageView imageViewListBgNormal;
        private ImageView imageViewListBgHigh;
        private ImageView imageArrow;
        private View viewDivider;

        /**
         * Views are found once here. An id missing from the layout leaves its field null, and
         * getGroupView would then fail when it touches that widget.
         */
        public GroupViewHolder(View itemView) {
            this.itemView = itemView;

            viewGroupContainer = (ViewGroup) this.itemView.findViewById(R.id.viewGroupContainer);
            textViewWeek = (TextView) itemView.findViewById(R.id.lbl_week);
            textViewTotalReading = (TextView) itemView.findViewById(R.id.lbl_total_reading);
            textViewTotalNormal = (TextView) itemView.findViewById(R.id.lbl_total_normal);
            textViewTotalHigh = (TextView) itemView.findViewById(R.id.lbl_total_high);
            textViewNoRecord = (TextView) itemView.findViewById(R.id.lbl_no_record);

            imageViewListBgNormal = (ImageView) itemView.findViewById(R.id.imageViewListBgNormal);
            imageViewListBgHigh = (ImageView) itemView.findViewById(R.id.imageViewListBgHigh);
            imageArrow = (ImageView) itemView.findViewById(R.id.bottom_arrow);
            viewDivider = itemView.findViewById(R.id.divider);
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public ViewGroup getViewGroupContainer() {
            return viewGroupContainer;
        }

        public void setViewGroupContainer(ViewGroup viewGroupContainer) {
            this.viewGroupContainer = viewGroupContainer;
        }

        public TextView getTextViewWeek() {
            return textViewWeek;
        }

        public void setTextViewWeek(TextView textViewWeek) {
            this.textViewWeek = textViewWeek;
        }

        public TextView getTextViewTotalReading() {
            return textViewTotalReading;
        }

        public void setTextViewTotalReading(TextView textViewTotalReading) {
            this.textViewTotalReading = textViewTotalReading;
        }

        public TextView getTextViewTotalNormal() {
            return textViewTotalNormal;
        }

        public void setTextViewTotalNormal(TextView textViewTotalNormal) {
            this.textViewTotalNormal = textViewTotalNormal;
        }

        public TextView getTextViewTotalHigh() {
            return textViewTotalHigh;
        }

        public void setTextViewTotalHigh(TextView textViewTotalHigh) {
            this.textViewTotalHigh = textViewTotalHigh;
        }

        public ImageView getImageArrow() {
            return imageArrow;
        }

        public void setImageArrow(ImageView imageArrow) {
            this.imageArrow = imageArrow;
        }

        public View getViewDivider() {
            return viewDivider;
        }

        public void setViewDivider(View viewDivider) {
            this.viewDivider = viewDivider;
        }

        public TextView getTextViewNoRecord() {
            return textViewNoRecord;
        }

        public void setTextViewNoRecord(TextView textViewNoRecord) {
            this.textViewNoRecord = textViewNoRecord;
        }

        public ImageView getImageViewListBgNormal() {
            return imageViewListBgNormal;
        }

        public void setImageViewListBgNormal(ImageView imageViewListBgNormal) {
            this.imageViewListBgNormal = imageViewListBgNormal;
        }

        public ImageView getImageViewListBgHigh() {
            return imageViewListBgHigh;
        }

        public void setImageViewListBgHigh(ImageView imageViewListBgHigh) {
            this.imageViewListBgHigh = imageViewListBgHigh;
        }
    }
}
