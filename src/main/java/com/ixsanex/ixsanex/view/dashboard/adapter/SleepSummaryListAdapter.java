/*
 * Renders a list of sleep summaries as a row of coloured vertical bars in a RecyclerView, one bar
 * per item. setParam must be called with the total pixel widths before binding, because it turns
 * them into per-bar widths using the block counts fixed in compute15minblks. Each bind sets the
 * bar's colour and width from the item's colour type and gives the bar view the item's index as
 * its view id. Tapping a qualifying bar passes that id to the SleepSummaryFragment that is looked
 * up by tag.
 */
package com.ixsanex.ixsanex.view.dashboard.adapter;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.model.SleepSummary;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;

import java.util.List;

public class SleepSummaryListAdapter extends RecyclerView.Adapter<SleepSummaryListAdapter.SleepSummaryListViewHolder> {
    private float width;
    private String prevEndDate = "";
    private FragmentActivity mActivity;
    private List<SleepSummary> mSleepSummaryItemList;
    private List<SleepSummary> mSleepSummaryItemListPrev;
    private List<SleepSummary> mSleepSummaryItemListCur;
    /**
     * Number of bars that the light and dark total widths are divided among; set in
     * compute15minblks and read in setParam.
     */
    private float ltminblks, dkminblks;
    /**
     * Per-bar pixel widths derived in setParam; both stay 0 until setParam runs, so bars bound
     * before then get zero width.
     */
    private float grayWidthLt, grayWidthDk;
    private boolean padFront;
    private String curDate = "";

    DisplayMetrics metrics;

    /**
     * Stores the current list by reference and fixes the block counts; setParam still has to be
     * called before bars get a non-zero width.
     */
    public SleepSummaryListAdapter(FragmentActivity activity, List<SleepSummary> sleepSummaryListPrev, List<SleepSummary> sleepSummaryListCur){
        mActivity = activity;
        mSleepSummaryItemList = sleepSummaryListCur;
        compute15minblks();
    }

    public List<SleepSummary> getSleepSummaryItemList() {
        return mSleepSummaryItemList;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * the refresh.
     */
    public void setSleepSummaryItemList(List<SleepSummary> sleepSummaryListPrev, List<SleepSummary> sleepSummaryListCur) {
        mSleepSummaryItemList = sleepSummaryListCur;
        compute15minblks();
    }

    /**
     * Fixes the counts at 12 light and 24 dark blocks; setParam divides by these, and calling this
     * from the constructor ensures they are set first.
     */
    private void compute15minblks() {
        ltminblks = 12;
        dkminblks = 24;
        GeneralUtil.log(SleepSummaryListAdapter.class, "SleepAdapter", "15min blks lt: " + ltminblks + ", dk: " + dkminblks);
    }

    /**
     * Converts total widths to per-bar widths, e.g. grayWidthLt 96 and dkWidth 288 give 96 / 12 =
     * 8 px per light bar and 288 / 24 = 12 px per dark bar.
     */
    public void setParam(float grayWidthLt, float dkWidth, boolean padFront) {
        // The parameter grayWidthLt shadows the field, so the unqualified name here and in the log
        // below is the total width, not the per-bar value.
        this.grayWidthLt = grayWidthLt / ltminblks;
        this.grayWidthDk = dkWidth / dkminblks;
        this.width = (grayWidthLt + dkWidth) / 140.0f;
        this.padFront    = padFront;
        this.prevEndDate = "";
        GeneralUtil.log(SleepSummaryListAdapter.class, "SleepAdapter", "width: " + grayWidthLt + ", " + dkWidth + ", GrayBlkLt: " + this.grayWidthLt + ", GrayBlkDk: " + this.grayWidthDk);
    }

    @Override
    public SleepSummaryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sleepSummaryLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_vertical_bar, parent, false);

        metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        return new SleepSummaryListViewHolder(sleepSummaryLayout);
    }

    @Override
    public void onViewAttachedToWindow(SleepSummaryListViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(final SleepSummaryListViewHolder holder, int position) {
        SleepSummary sleepSummary = mSleepSummaryItemList.get(position);

        holder.setColorType(sleepSummary.getColorType());
        // Colour type 0 takes the light width and type 1 the dark width; any other type falls back
        // on position, so the first 12 positions get the light width and the rest the dark width.
        // With the widths above, a type-2 item at position 5 gets 8 px and one at position 20 gets
        // 12 px.
        float wid = (sleepSummary.getColorType() == 0) ? grayWidthLt :
                       ((sleepSummary.getColorType() == 1) ? grayWidthDk :
                            ((position < 12) ? grayWidthLt : grayWidthDk));
        holder.setWidth(wid);

        // The index becomes the bar's view id, which the click handler below reads back and passes
        // on as the selected item.
        holder.setPos(sleepSummary.getIndex());

        // Only dark bars with a duration of at least 30 are made clickable.
        if (sleepSummary.getColorType() == 1 && sleepSummary.getDuration() >= 30) {
            holder.getVertbar().setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    fragmentManager.beginTransaction();
                    // The fragment is looked up at click time, so a click does nothing if the
                    // manager holds no fragment with that tag.
                    Fragment fragment = fragmentManager.findFragmentByTag("SLEEP_SUMMARY_FRAGMENT");
                    if (fragment != null) {
                        int id = v.getId();
                        GeneralUtil.log(SleepSummaryListAdapter.class, "SleepAdapter", "ID: " + id);
                        ((SleepSummaryFragment) fragment).goSleepPattern(v.getId());
                    }
                }
            });
        }
        else {
            // Clearing is needed because holders are recycled; without it, a bar reused for a
            // non-qualifying item would keep the previous item's listener.
            holder.getVertbar().setOnClickListener(null);
        }
    }

    private void animateViewProgressBar(final View parentView, final View progressView, DashboardItem item) {
        int layoutViewWidth = GeneralUtil.calculateViewProgressLength(parentView.getWidth(), item.getItemValue(), item.getItemGoal());
        ResizeWidthAnimation anim = new ResizeWidthAnimation(progressView, layoutViewWidth);
        anim.setDuration(1000);
        progressView.startAnimation(anim);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is set.
        int ret = 0;

        if (mSleepSummaryItemList != null) {
            ret = mSleepSummaryItemList.size();
        }

        return ret;
    }

    public class SleepSummaryListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout vertbar;
        private int colorType = 0;
        private int width = 0;
        private int pos = 0;

        public SleepSummaryListViewHolder(View itemView) {
            super(itemView);

            vertbar = itemView.findViewById(R.id.vertBar);
        }

        public RelativeLayout getVertbar() {
            return vertbar;
        }

        public void setVertbar(RelativeLayout vertbar) {
            this.vertbar = vertbar;
        }

        public float getWidth() {
            return width;
        }

        /**
         * The float width is truncated to whole pixels, e.g. 8.9 becomes 8. New LayoutParams with
         * that width and the fixed summary height replace any earlier ones.
         */
        public void setWidth(float width) {
            this.width = (int)width;

            int height = (int)mActivity.getResources().getDimension(R.dimen.sleep_summary_height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.width, height);
            vertbar.setLayoutParams(layoutParams);
        }

        public int getColorType() {
            return colorType;
        }

        /**
         * Type 0 paints the bar in the divider colour and type 1 in the sleep bar colour. Any
         * other value leaves it transparent, so those items take up space without showing.
         */
        public void setColorType(int colorType) {
            this.colorType = colorType;

            if (colorType == 0) {
                getVertbar().setBackgroundColor(mActivity.getResources().getColor(R.color.menu_divider_bg));
            } else if (colorType == 1) {
                getVertbar().setBackgroundColor(mActivity.getResources().getColor(R.color.sleep_summary_bar_color));
            } else {
                getVertbar().setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
            getVertbar().setId(pos);
        }
    }
}
