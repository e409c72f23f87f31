/*
 * Draws a sleep-quality chart as a horizontal list of columns. Each column holds groups, and each
 * group holds one thin bar per quality value. The group width is the usable screen width divided
 * by the total number of groups. The label font size depends on how many columns are full. Bar
 * colour and height come from the quality value, and in manual sleep mode the first timeTaken
 * minutes are painted in the active-time colour. Display metrics must be captured by setDimens or
 * onCreateViewHolder before setSleepQualityItemList reads them.
 */
package com.ixsanex.ixsanex.view.dashboard.adapter;

import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.SleepData;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.ArrayList;

public class SleepQualityListAdapter extends RecyclerView.Adapter<SleepQualityListAdapter.SleepQualityListViewHolder> {

    private FragmentActivity mActivity;
    /**
     * Three levels: columns (one possible hour label each), then groups (a column is that many
     * groups wide), then the quality values drawn as bars.
     */
    private ArrayList<ArrayList<ArrayList<Integer>>> mSleepQualityItemList;
    /**
     * When this is null, labels start at hour 0, no manual-mode painting happens, and zero values
     * are drawn in the dark background colour.
     */
    private SleepData mSleepPatternItem;
    /**
     * hourBlk is the hour label of the first column; countTime counts minutes already painted
     * in the manual-mode colour.
     */
    private int hourBlk,countTime,timeTaken;
    /**
     * Pixel width of one group; a column is this value times its group count.
     */
    private float width;
    DisplayMetrics metrics;
    /**
     * actualHeight is half the height given to setDimens and is the full scale for bar heights.
     */
    private int actualWidth,actualHeight;
    /**
     * A value of 0 hides every hour label in onBindViewHolder.
     */
    private float fontSize;
    /**
     * Chooses the label test (a first group of 12 values, or a column of 4 groups) and the minutes
     * counted per bar (5, or 2 and 1).
     */
    private boolean isNewFormat;

    public void setIsNewFormat(boolean isNewFormat) {
        this.isNewFormat = isNewFormat;
    }

    public ArrayList<ArrayList<ArrayList<Integer>>> getSleepQualityItemList() {
        return mSleepQualityItemList;
    }

    /**
     * Resets the same state as the constructor and also recomputes the width and font size, so
     * metrics must already be set.
     */
    public void setSleepQualityItemList(ArrayList<ArrayList<ArrayList<Integer>>> sleepQualityItemList,
                                        SleepData sleepPatternItem, int timeTaken) {
        mSleepQualityItemList = sleepQualityItemList;

        mSleepPatternItem = sleepPatternItem;
        this.timeTaken = timeTaken;
        countTime = 0;
        if(mSleepPatternItem != null) {
            // substring(0,19) keeps the date and time up to the seconds, dropping any fraction or
            // zone, so the start date must be at least 19 characters long. The "HH" hour becomes
            // the first label.
            hourBlk = Integer.parseInt(GeneralUtil.getFormattedDateStringFromISODate(mSleepPatternItem.getStartDate().substring(0,19),"HH"));
        } else {
            hourBlk = 0;
        }

        // Uses the display metrics captured earlier by setDimens or onCreateViewHolder
        float sideGap = 25.5f * metrics.density;
        float screenwidth = metrics.widthPixels - sideGap;

        int counter = 0,totalLength = 0;

        if(mSleepQualityItemList != null) {
            for (ArrayList<ArrayList<Integer>> level1 : mSleepQualityItemList) {
                // Every column is counted except a leading column with fewer than 4 groups, and
                // the check below also drops a trailing short column. For sizes [2,4,4,3], the
                // counter is 3 - 1 = 2 and totalLength is 13.
                if(!(totalLength==0 && level1.size()<4)) {
                    counter++;
                }
                totalLength += level1.size();
            }
            if (mSleepQualityItemList.size()>0&&mSleepQualityItemList.get(mSleepQualityItemList.size()-1).size() < 4) {
                counter--;
            }
        }

        // Fewer than 6 columns gives 22.5, 6 to 8 gives 20, 9 to 12 gives 17.5, and 13 or more
        // gives 0, which hides the labels.
        if(counter < 6) {
            fontSize = 22.5f;
        } else if(counter >= 6 && counter < 9) {
            fontSize = 20;
        } else if(counter >= 9 && counter < 13) {
            fontSize = 17.5f;
        } else {
            fontSize = 0f;
        }
        // Math.round on a float gives an int, so 1029 / 13 = 79.15 becomes 79. With no groups, one
        // group takes the whole usable width.
        width = totalLength==0?screenwidth:Math.round(screenwidth/totalLength);
        GeneralUtil.log(SleepQualityListAdapter.class, "SleepAdapter", "screenwidth: "+screenwidth+", width: "+width+", "+totalLength);
    }

    /**
     * Keeps half the given height as the bar scale and captures the display metrics that
     * setSleepQualityItemList needs; mActivity must already be set.
     */
    public void setDimens(int width, int height) {
        actualHeight = height;
        metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        actualHeight = actualHeight / 2;
    }
    /**
     * The width and font size are not computed here; they come from onCreateViewHolder or
     * setSleepQualityItemList.
     */
    public SleepQualityListAdapter(FragmentActivity activity, ArrayList<ArrayList<ArrayList<Integer>>> sleepQualityItemList,
                                   SleepData sleepPatternItem, int timeTaken) {
        super();
        mActivity = activity;
        mSleepQualityItemList = sleepQualityItemList;
        mSleepPatternItem = sleepPatternItem;
        this.timeTaken = timeTaken;
        countTime = 0;
        if(mSleepPatternItem != null) {
            hourBlk = Integer.parseInt(GeneralUtil.getFormattedDateStringFromISODate(mSleepPatternItem.getStartDate().substring(0,19),"HH"));
        } else {
            hourBlk = 0;
        }
    }

    public class SleepQualityListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView hourslbl;
        private RelativeLayout vertbar;
        private LinearLayout minBarsGroup;
        private int colorType = 0;
        private int width = 0;
        private int height = 0;
        public SleepQualityListViewHolder(View itemView) {
            super(itemView);

            vertbar = itemView.findViewById(R.id.vertBar);
            vertbar.setOnClickListener(this);

            hourslbl = itemView.findViewById(R.id.lblHours);
            minBarsGroup = itemView.findViewById(R.id.minBar);
        }
        @Override
        public void onClick(View v) {

        }

        public TextView getHourslbl() {
            return hourslbl;
        }

        /**
         * The size is read from the adapter's fontSize at call time.
         */
        public void setHourslbl(String hourslbl) {
            this.hourslbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            this.hourslbl.setText(hourslbl);
        }

        public LinearLayout getMinBarsGroup() {
            return minBarsGroup;
        }

        public float getWidth() {
            return width;
        }

        /**
         * The width is truncated to whole pixels, and new layout params fix the bar at that width
         * with full parent height.
         */
        public void setWidth(float width) {
            this.width = (int) width;
            vertbar.setLayoutParams(new RelativeLayout.LayoutParams(
                    this.width, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        public int getColorType() {
            return colorType;
        }

        /**
         * 1 selects the dark colours and 0 the light ones; any other value leaves the current
         * colours.
         */
        public void setColorType(int colorType) {
            this.colorType = colorType;
            if(colorType == 0) {
                vertbar.setBackgroundColor(mActivity.getResources().getColor(R.color.sleep_summary_bg_light));
                hourslbl.setTextColor(mActivity.getResources().getColor(R.color.sleep_summary_lbl_left));
            } else if(colorType == 1) {
                vertbar.setBackgroundColor(mActivity.getResources().getColor(R.color.sleep_summary_bg_dark));
                hourslbl.setTextColor(mActivity.getResources().getColor(R.color.sleep_summary_lbl_right));
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(SleepQualityListViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }
    @Override
    public SleepQualityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View contactView = mInflater.inflate(R.layout.sleep_vertical_bar_hours, parent, false);

        // Repeats the metric, font-size and width calculation each time a holder is created. Here
        // the list must be non-null and non-empty, since its last entry is read.
        metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float sideGap = 25.5f * metrics.density;
        float screenwidth = metrics.widthPixels - sideGap;

        int counter = 0,totalLength = 0;
        for (ArrayList<ArrayList<Integer>> level1 : mSleepQualityItemList) {
            if(!(totalLength==0 && level1.size()<4)) {
                counter++;
            }
            totalLength += level1.size();
        }
        if (mSleepQualityItemList.get(mSleepQualityItemList.size()-1).size() < 4) {
            counter--;
        }
        if(counter < 6) {
            fontSize = 22.5f;
        } else if(counter >= 6 && counter < 9) {
            fontSize = 20;
        } else if(counter >= 9 && counter < 13) {
            fontSize = 17.5f;
        } else {
            fontSize = 0f;
        }
        width = totalLength==0?screenwidth:Math.round(screenwidth/totalLength);
        GeneralUtil.log(SleepQualityListAdapter.class, "SleepAdapter", "screenwidth: "+screenwidth+", width: "+width+", "+totalLength);

        // Return a new holder instance
        return new SleepQualityListViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(SleepQualityListViewHolder holder, int position) {
        // Get the data model based on position
        ArrayList<ArrayList<Integer>> sleepQualityItem = mSleepQualityItemList.get(position);

        // With fewer than two columns, the hour label is always hidden.
        if(mSleepQualityItemList.size() < 2) {
            holder.getHourslbl().setVisibility(View.INVISIBLE);

            holder.setWidth(width*sleepQualityItem.size());
        } else {
            boolean isvalid = false;
            if(isNewFormat) {
                // In the new format a column is labelled when its first group has 12 values; in
                // the old format, when it has exactly 4 groups.
                isvalid = (sleepQualityItem.get(0) != null && sleepQualityItem.get(0).size() == 12);
            } else {
                isvalid = sleepQualityItem.size() == 4;
            }
            if(isvalid && fontSize > 0) {
                holder.getHourslbl().setVisibility(View.VISIBLE);
                // For example, a start hour of 22 at position 3 gives 25 % 24 = 1, shown as "01".
                holder.setHourslbl(String.format("%02d",(hourBlk + position) % 24));
                holder.setWidth(width*sleepQualityItem.size());
            } else {
                holder.getHourslbl().setVisibility(View.INVISIBLE);
                holder.setWidth(width*sleepQualityItem.size());
            }
            // The hour label is derived from the column position; it wraps from 23 to 0.
        }

        // Columns alternate in colour: even positions are dark and odd positions are light.
        if (position%2 == 0) {
            holder.setColorType(1);
        } else {
            holder.setColorType(0);
        }

        // Recomputed from the earlier columns, so the painted minutes are right whatever order the
        // RecyclerView binds or recycles holders in.
        countTime = countTimeBefore(position);
        holder.getMinBarsGroup().removeAllViews();

        for (int i = 0; i < sleepQualityItem.size(); i++) {
            // Rounded bar width, raised by one when the bars would fall short of the group width.
            // At width 50 with 12 values, 4.17 rounds to 4, and since 48 < 50 the width becomes 5.
            int mwidth = Math.round(width/sleepQualityItem.get(i).size());
            if(mwidth*sleepQualityItem.get(i).size() < width) {
                mwidth++;
            }
            for (int j = 0; j < sleepQualityItem.get(i).size(); j++) {

                View minbar = new View(mActivity);

                // The height is actualHeight scaled by the fraction from getHeightPx.
                int mheight = (int) (actualHeight*getHeightPx(sleepQualityItem.get(i).get(j)));
                LinearLayout.LayoutParams params = null;
                // Values of 20 or less, zero included, are deep; 21 to 100 are light; above 100
                // are restless.
                if(sleepQualityItem.get(i).get(j) <= 20) {
                    minbar.setBackgroundColor(mActivity.getResources()
                            .getColor(R.color.sleep_quality_bar_deep));
                    params = new LinearLayout.LayoutParams( mwidth, mheight);
                } else if(sleepQualityItem.get(i).get(j) > 20 && sleepQualityItem.get(i).get(j) <= 100) {
                    GeneralUtil.log(SleepQualityListAdapter.class, "Check barr", "Quality: light , pos:"+i+","+j);
                    minbar.setBackgroundColor(mActivity.getResources()
                            .getColor(R.color.sleep_quality_bar_light));
                    params = new LinearLayout.LayoutParams( mwidth, mheight);
                } else {
                    minbar.setBackgroundColor(mActivity.getResources()
                            .getColor(R.color.sleep_quality_bar_restless));
                    params = new LinearLayout.LayoutParams( mwidth, mheight);
                }

                // Overrides the quality colour while minutes remain. In the new format each bar
                // adds 5. In the old format each bar adds 2, except every eighth bar (j % 8 == 7),
                // which adds 1, so eight bars make 15 minutes.
                if(mSleepPatternItem != null && mSleepPatternItem.getSleepMode() == SleepMode.Manual && countTime < timeTaken) {
                    String qualVal = String.valueOf(sleepQualityItem.get(i).get(j));
                    GeneralUtil.log(SleepQualityListAdapter.class, "Check barr", "Quality in yellow: "+qualVal+", pos:"+i+","+j);
                    minbar.setBackgroundColor(mActivity.getResources()
                            .getColor(R.color.history_chart_bg_active_time));
                    if(isNewFormat) {
                        countTime = countTime + 5;
                    }
                    else {
                        countTime = (j % 8 == 7) ? countTime + 1 : countTime + 2;
                    }
                }
                // Zero values without a sleep record use the dark summary colour, overriding the
                // quality colour set above.
                if(sleepQualityItem.get(i).get(j) == 0 && mSleepPatternItem == null) {
                    minbar.setBackgroundColor(mActivity.getResources()
                            .getColor(R.color.sleep_summary_bg_dark));
                }
                // Bottom gravity makes bars of different heights rise from a common baseline.
                params.gravity = Gravity.BOTTOM;
                minbar.setLayoutParams(params);

                holder.getMinBarsGroup().addView(minbar);
            }
        }

    }

    /**
     * Animates a bar's width, over 1000 ms, to the length computed from the item's value and goal
     * against the parent's width.
     */
    private void animateViewProgressBar(View parentBar, View viewProgressBar, DashboardItem currentItem) {

        int progressLength = GeneralUtil.calculateViewProgressLength(parentBar.getWidth(),
                currentItem.getItemValue(), currentItem.getItemGoal());
        ResizeWidthAnimation animate = new ResizeWidthAnimation(viewProgressBar, progressLength);
        animate.setDuration(1000);
        viewProgressBar.startAnimation(animate);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero columns.
        if(mSleepQualityItemList != null) {
            return mSleepQualityItemList.size();
        }
        return 0;
    }

    /**
     * Adds up minutes with the same increments as the bind loop, and stops adding once the count
     * reaches timeTaken. Each group restarts j at 0, matching the bind loop.
     */
    private int countTimeBefore(int position) {
        int count = 0;
        for (int p = 0; p < position; p++) {
            for (ArrayList<Integer> group : mSleepQualityItemList.get(p)) {
                for (int j = 0; j < group.size() && count < timeTaken; j++) {
                    count = isNewFormat ? count + 5 : ((j % 8 == 7) ? count + 1 : count + 2);
                }
            }
        }
        return count;
    }

    /**
     * Returns a fraction of 121. Values above 20 scale linearly (121 fills the height), 0 gives
     * 8/121, and anything else gives 30/121. With actualHeight 200, a value of 60 gives 99 px.
     */
    private float getHeightPx(int qualVal) {
        if(qualVal > 20) {
            return qualVal/121.0f;
        } else if(qualVal == 0) {
            return 8.0f/121.0f;
        } else {
            return 30.0f/121.0f;
        }
    }
}
