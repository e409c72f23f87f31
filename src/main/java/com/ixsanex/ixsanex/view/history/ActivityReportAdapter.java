/*
 * Backs an expandable list of heart-rate zones for a workout, with one group row per zone and
 * exactly one detail child under each. Group rows take their colour from the hosting
 * ActivityReportFragment's controller and their bpm range from the thresholds in listDetailReport.
 * They take their time-in-zone from FilteredHRDAO for the current workoutID. Child rows pick fixed
 * title, range, description and image resources by group position through the switch helpers.
 * updateWorkoutID swaps the workout and product code that both kinds of row read, then asks the
 * list to redraw.
 */
package com.ixsanex.ixsanex.view.history;

import ixsanex.app.base.dao.FilteredHRDAO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.text.MessageFormat;
import java.util.List;

public class ActivityReportAdapter extends BaseExpandableListAdapter {

    private FragmentActivity mActivity;
    /**
     * Zone titles in display order; the size of this list sets the group count and decides which
     * group is treated as the last zone.
     */
    private List<String> listHeaderReport;
    /**
     * Lower bpm bound of each zone, index-aligned with listHeaderReport; the next entry minus one
     * is that zone's upper bound.
     */
    private List<Integer> listDetailReport;
    private Fragment fragment;
    /**
     * May be null, in which case group rows get no range, duration, arrow or divider updates.
     */
    private Integer workoutID;
    private FilteredHRDAO mFilterHRDAO;
    /**
     * Upper bpm bound shown for the last zone, which has no following threshold.
     */
    private Integer userMaxHR;
    private String productCode;

    /**
     * Titles from the workout_status array; a group whose title matches the first entry, ignoring
     * case, is shown as "below the next threshold" rather than as a closed range.
     */
    private String[] statusArr;

    public ActivityReportAdapter(FragmentActivity activity,
                                 List<String> listHeaderReport,
                                 List<Integer> listDetailReport,
                                 Fragment fragment,
                                 Integer workoutID,
                                 Integer userMaxHR,
                                 String productCode) {
        mActivity = activity;
        this.listHeaderReport = listHeaderReport;
        this.listDetailReport = listDetailReport;
        this.fragment = fragment;
        this.workoutID = workoutID;
        mFilterHRDAO = new FilteredHRDAO();
        this.userMaxHR = userMaxHR;
        this.productCode = productCode;
        statusArr = activity.getResources().getStringArray(R.array.workout_status);
    }

    /**
     * Both group and child rows read workoutID and productCode while binding, so
     * notifyDataSetChanged rebinds them with the new values.
     */
    public void updateWorkoutID(Integer workoutID, String productCode) {
        this.workoutID = workoutID;
        this.productCode = productCode;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return listHeaderReport.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listHeaderReport.get(groupPosition);
    }

    /**
     * Delegates to the fragment's controller only when the adapter is hosted by an
     * ActivityReportFragment; any other host gets 0, which the row binders pass on as the colour
     * resource.
     */
    public int getRangeColor(int position) {
        if (fragment != null && fragment instanceof ActivityReportFragment) {
            return ((ActivityReportFragment) fragment).getController().getRangeColor(position);
        }
        return 0;
    }

    /**
     * Same host check as getRangeColor: the lookup is forwarded to ActivityReportFragment, and 0
     * is returned for any other fragment or none.
     */
    public int getIntervalDurationByWorkoutID(int selectedTab, int workoutID, int rangeColor) {
        if (fragment != null && fragment instanceof ActivityReportFragment) {
            return ((ActivityReportFragment) fragment).getIntervalDurationByWorkoutID(selectedTab, workoutID, rangeColor);
        }
        return 0;
    }

    /**
     * Binds one zone row: colour bar, title, an optional section header, the bpm range, the time
     * spent in the zone, and the expand arrow and divider.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { // bagian header
        if (mActivity != null) {
            GroupViewHolder holder;
            // Uses the view-holder pattern: a new row is inflated and its holder stored as the
            // tag; a recycled row reuses the holder so findViewById runs once per row.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.activity_report_layout_item, null);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            GeneralUtil.setBackgroundColor(mActivity, getRangeColor(groupPosition), holder.getColorBar());
            holder.getTextViewTitle().setText(listHeaderReport.get(groupPosition));

            // Even positions start a section, so 0, 2 and 4 show the headers from getRangeHeader
            // and each odd zone sits under the header of the zone before it.
            if (groupPosition % 2 == 0) {
                holder.getTextViewHeader().setVisibility(View.VISIBLE);
                holder.getTextViewHeader().setText(getRangeHeader(groupPosition));
            } else {
                holder.getTextViewHeader().setVisibility(View.GONE);
            }

            int duration = 0;
            if (workoutID != null) {
                // The zone durations are read from the DAO on every bind of every group, and the
                // list is indexed by groupPosition, so it must hold one entry per zone in the same
                // order.
                List<Integer> zoneDuration = mFilterHRDAO.getZoneDuration(workoutID);
                if (zoneDuration.size() > 0) {
                    // Any group except the last takes its upper bound from the next threshold.
                    if ((groupPosition + 1) < listHeaderReport.size()) {
                        if (listHeaderReport.get(groupPosition).equalsIgnoreCase(statusArr[0])) {
                            // Example: with thresholds [0, 100, 120] and the first title matching
                            // statusArr[0], group 0 reads "< 100 bpm".
                            holder.getTextViewRange().setText(MessageFormat.format("< {0} {1}", listDetailReport.get(groupPosition + 1), mActivity.getString(R.string.bpm)));
                        } else {
                            // Example: with thresholds [0, 100, 120], group 1 reads "100 - 119
                            // bpm".
                            holder.getTextViewRange().setText(MessageFormat.format("{0} - {1} {2}", listDetailReport.get(groupPosition), (listDetailReport.get(groupPosition + 1) - 1), mActivity.getString(R.string.bpm)));
                        }
                    } else {
                        // The last group reads from its own threshold up to userMaxHR, e.g. "120 -
                        // 185 bpm" for a max of 185.
                        holder.getTextViewRange().setText(MessageFormat.format("{0} - {1} {2}", listDetailReport.get(groupPosition), userMaxHR, mActivity.getString(R.string.bpm)));
                    }
                    duration = zoneDuration.get(groupPosition);
                } else {
                    // With no zone data the range falls back to "-- bpm" and duration stays 0, so
                    // the interval text shows zero seconds.
                    holder.getTextViewRange().setText(MessageFormat.format(" {0} {1}", "--", mActivity.getString(R.string.bpm)));
                }

                GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.getTextViewInterval(), GeneralUtil.getInstance().formatActiveTypeBySeconds(mActivity, duration), 0.78f);

                // The arrow turns 90 degrees while the group is open and returns to 0 when it is
                // closed.
                if (isExpanded) {
                    holder.getImageArrow().setRotation(90);
                } else {
                    holder.getImageArrow().setRotation(0);
                }

                // The divider is hidden while the group is expanded, so the group row and its
                // single child read as one block.
                holder.getViewDivider().setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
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

    /**
     * Binds the one detail child of a zone; every field comes from a position-keyed resource, so
     * the text and image depend only on groupPosition and, for the range, on productCode.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_activity_report_child_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // set values
        GeneralUtil.setBackgroundColor(mActivity, getRangeColor(groupPosition), holder.getColorBar());
        // The title text uses the same zone colour as the bar, converted from the resource id
        // through GeneralUtil.getColor.
        holder.getTextViewTitle().setTextColor(GeneralUtil.getColor(getRangeColor(groupPosition), mActivity));
        holder.getTextViewTitle().setText(getRangeTitle(groupPosition));
        holder.getTextViewRange().setText(getRangeString(groupPosition));
        // The description resource passes through fromHtml, so markup in those strings is rendered
        // as formatted text.
        holder.getTextViewDescription().setText(GeneralUtil.fromHtml(mActivity.getString(getRangeDescription(groupPosition))));
        holder.getTextViewDescription1().setText(getRangeDescription1(groupPosition));
        GeneralUtil.setImageDrawable(mActivity, getChildDrawable(groupPosition), holder.getImageViewWorkout());

        return convertView;
    }

    /**
     * Fixed at one, which matches getChild returning null and every id being 0 with hasStableIds
     * false.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Positions 0 to 5 map to the six zone titles, and any other position falls back to the
     * group-0 title; the other switch helpers below follow the same mapping.
     */
    public int getRangeTitle(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return R.string.low_intensity;
            case 1:
                return R.string.light_intensity;
            case 2:
                return R.string.moderate_intensity;
            case 3:
                return R.string.moderate_high_intensity;
            case 4:
                return R.string.high_intensity;
            case 5:
                return R.string.max_intensity;
            default:
                return R.string.low_intensity;
        }
    }

    public int getChildDrawable(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return R.drawable.relax;
            case 1:
                return R.drawable.warmup;
            case 2:
                return R.drawable.fatburn;
            case 3:
                return R.drawable.cardio;
            case 4:
                return R.drawable.intense;
            case 5:
                return R.drawable.max;
            default:
                return R.drawable.relax;
        }
    }

    public int getRangeDescription(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return R.string.low_intensity_description;
            case 1:
                return R.string.light_intensity_description;
            case 2:
                return R.string.moderate_intensity_description;
            case 3:
                return R.string.moderate_high_intensity_description;
            case 4:
                return R.string.high_intensity_description;
            case 5:
                return R.string.max_intensity_description;
            default:
                return R.string.low_intensity_description;
        }
    }

    public int getRangeDescription1(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return R.string.low_intensity_description_1;
            case 1:
                return R.string.light_intensity_description_1;
            case 2:
                return R.string.moderate_intensity_description_1;
            case 3:
                return R.string.moderate_high_intensity_description_1;
            case 4:
                return R.string.high_intensity_description_1;
            case 5:
                return R.string.max_intensity_description_1;
            default:
                return R.string.low_intensity_description_1;
        }
    }

    /**
     * Groups 1 and 2 choose an alternate range string when productCode matches one of two codes;
     * all other groups ignore productCode.
     */
    public int getRangeString(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return R.string.report_range1;
            case 1:
                // The null check comes before equalsIgnoreCase, so a missing product code simply
                // selects the default string.
                if(productCode != null && (productCode.equalsIgnoreCase("AX-H200-01") || productCode.equalsIgnoreCase("AX-H200-02"))) {
                    return R.string.report_range2_spark;
                }
                return R.string.report_range2;
            case 2:
                if(productCode != null && (productCode.equalsIgnoreCase("AX-H200-01") || productCode.equalsIgnoreCase("AX-H200-02"))) {
                    return R.string.report_range3_spark;
                }
                return R.string.report_range3;
            case 3:
                return R.string.report_range4;
            case 4:
                return R.string.report_range5;
            case 5:
                return R.string.report_range6;
            default:

                return R.string.report_range1;
        }
    }

    /**
     * Only the even positions 0, 2 and 4 reach this from getGroupView; they get low, moderate and
     * vigorous section headers.
     */
    public int getRangeHeader(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return R.string.low_intensity;
            case 2:
                return R.string.moderate_intensity;
            case 4:
                return R.string.vigorous_intensity;
            default:
                return R.string.low_intensity;
        }
    }

    /**
     * Caches the subviews of a group row once at inflation, so rebinding a recycled row skips the
     * view lookups.
     */
    public static class GroupViewHolder {
        private View itemView;
        private View colorBar;
        private TextView textViewHeader;
        private TextView textViewTitle;
        private TextView textViewRange;
        private TextView textViewInterval;
        private ImageView imageArrow;
        private View viewDivider;

        public GroupViewHolder(View v) {
            itemView = v;
            colorBar = v.findViewById(R.id.colorBar);
            textViewHeader = (TextView) v.findViewById(R.id.lblGroupHeader);
            textViewTitle = (TextView) v.findViewById(R.id.lblGroupTitle);
            textViewRange = (TextView) v.findViewById(R.id.textViewRange);
            textViewInterval = (TextView) v.findViewById(R.id.textViewInterval);
            imageArrow = (ImageView) v.findViewById(R.id.imageArrow);
            viewDivider = v.findViewById(R.id.viewDivider);
        }

        public TextView getTextViewHeader() {
            return textViewHeader;
        }

        public ImageView getImageArrow() {
            return imageArrow;
        }

        public View getViewDivider() {
            return viewDivider;
        }

        public View getColorBar() {
            return colorBar;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public TextView getTextViewRange() {
            return textViewRange;
        }

        public TextView getTextViewInterval() {
            return textViewInterval;
        }
    }

    /**
     * Caches the subviews of the child row in the same way GroupViewHolder does for group rows.
     */
    private class ChildViewHolder {
        private View itemView;
        private View colorBar;
        private ImageView imageViewWorkout;
        private TextView textViewRange;
        private TextView textViewTitle;
        private TextView textViewDescription;
        private TextView textViewDescription1;

        public ChildViewHolder(View v) {
            itemView = v;
            colorBar = v.findViewById(R.id.colorBar);
            imageViewWorkout = (ImageView) itemView.findViewById(R.id.imageViewWorkout);
            textViewRange = (TextView) itemView.findViewById(R.id.textViewRange);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewDescription = (TextView) itemView.findViewById(R.id.textViewDescription);
            textViewDescription1 = (TextView) itemView.findViewById(R.id.textViewDescription1);
        }

        public View getColorBar() {
            return colorBar;
        }

        public ImageView getImageViewWorkout() {
            return imageViewWorkout;
        }

        public TextView getTextViewRange() {
            return textViewRange;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public TextView getTextViewDescription() {
            return textViewDescription;
        }

        public TextView getTextViewDescription1() {
            return textViewDescription1;
        }
    }
}
