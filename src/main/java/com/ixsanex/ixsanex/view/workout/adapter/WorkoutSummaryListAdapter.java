/*
 * Supplies a run of colored bars built from workout summary blocks, one bar per block. Each bar
 * takes its color from the block's type and its width from the per-slot widths that setParam
 * derives, so setParam must run before binding or every bar gets width 0. Bars of the dark type
 * carry their block index as their view ID and, when tapped, hand that ID to the owning fragment
 * to open its activity report.
 */
package com.ixsanex.ixsanex.view.workout.adapter;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.workout.WorkoutSummaryFragment;

import java.util.List;

public class WorkoutSummaryListAdapter extends RecyclerView.Adapter<WorkoutSummaryListAdapter.WorkoutSummaryListViewHolder> {

    private FragmentActivity mActivity;
    private List<WorkoutSummaryFragment.WorkoutSummaryBlock> mWorkoutSummaryList;
    private WorkoutSummaryFragment workoutSummaryFragment;
    /**
     * Per-slot bar widths in pixels: the light width divides its total over 12 slots and the dark
     * width over 24, as computed in setParam.
     */
    private float grayWidthLt=0, grayWidthDk=0;
    private boolean padFront;
    private String prevEndDate = "";
    private String curDate = "";
    DisplayMetrics metrics;

    private float width=0, ltminblks = 0, dkminblks = 0; // variables for view

    public List<WorkoutSummaryFragment.WorkoutSummaryBlock> getWorkoutSummaryList() {
        return mWorkoutSummaryList;
    }

    public void setWorkoutSummaryList(List<WorkoutSummaryFragment.WorkoutSummaryBlock> mWorkoutSummaryList) {
        this.mWorkoutSummaryList = mWorkoutSummaryList;
    }

    public WorkoutSummaryFragment getWorkoutSummaryFragment() {
        return workoutSummaryFragment;
    }

    public void setWorkoutSummaryFragment(WorkoutSummaryFragment activityReportFragment) {
        this.workoutSummaryFragment = activityReportFragment;
    }

    public WorkoutSummaryListAdapter(FragmentActivity activity,
                                     WorkoutSummaryFragment fragment,
                                     List<WorkoutSummaryFragment.WorkoutSummaryBlock>  mWorkoutSummaryList) {
        this.mActivity = activity;
        this.workoutSummaryFragment = fragment;
        this.mWorkoutSummaryList = mWorkoutSummaryList;
    }

    public void setParam(float ltWidth, float dkWidth, boolean padFront){
        // Splits each total into equal slots; for example, ltWidth 240 gives 20 per light slot and
        // dkWidth 480 gives 20 per dark slot.
        this.grayWidthLt = ltWidth / 12f;
        this.grayWidthDk = dkWidth / 24f;
        this.padFront = padFront;
        this.prevEndDate = "";
    }

    @Override
    public WorkoutSummaryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sleep_vertical_bar, parent, false);

        //to get device dimension
        metrics = new DisplayMetrics();
        mActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;

        return new WorkoutSummaryListAdapter.WorkoutSummaryListViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(WorkoutSummaryListViewHolder holder) {

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(final WorkoutSummaryListAdapter.WorkoutSummaryListViewHolder holder, final int position) {
        final WorkoutSummaryFragment.WorkoutSummaryBlock wb = mWorkoutSummaryList.get(position);

        // Type 0 bars use the light width and type 1 bars the dark width. Any other type uses the
        // light width in the first 12 positions and the dark width after that, so an empty bar at
        // position 5 is light-sized and one at position 15 is dark-sized.
        holder.setColorType(wb.getColor()); //0-vertBar, 1-dkthreshold, 2-empty for reading bar
        holder.setWidth(
                wb.getColor()==0?
                        this.grayWidthLt:
                        (wb.getColor()==1? this.grayWidthDk
                                : (position < 12? this.grayWidthLt : this.grayWidthDk)));
        // The block index becomes the bar's view ID, which the click handler reads back as the
        // report to open.
        holder.setPos(wb.getIndex());

        // Only dark-type bars get a click listener, which passes the bar's view ID (its block
        // index) to the fragment.
        if (wb.getColor()==1) {
            holder.getVertbar().setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int pos = v.getId();
                    GeneralUtil.log(WorkoutSummaryListAdapter.class, "WorkoutAdapter", "Clicked ID: " + pos );
                    workoutSummaryFragment.gotToActivityReport(v.getId());
                }
            });
        }
    }

    /**
     * Animates the given progress bar view based on the given dashboard item.
     *
     * @param itemView the view
     * @param progressBar the progress bar view
     * @param daItem the dashboard item
     */
    private void animateViewProgressBar(View itemView, View progressBar, final DashboardItem daItem) {
        //The 'daItem.Goal' will be the intended total length of the progress bar and 'daItem.Value' will be the current
        //length of the progress bar. Both lengths will be used to compute the length of the progress to be animated.

        final int progressLength = GeneralUtil.calculateViewProgressLength(itemView.getWidth(), daItem.getItemValue(), daItem.getItemGoal());

        // Animate the view progress using the ResizeWidthAnimation class.
        ResizeWidthAnimation anim = new ResizeWidthAnimation(progressBar, progressLength);
        anim.setDuration(1000); // Set animation duration to 1 second.

        progressBar.startAnimation(anim);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero bars, so binding never indexes into it.
        if (mWorkoutSummaryList != null)
            return mWorkoutSummaryList.size();
        else return 0;
    }

    /**
     * Holds one bar together with the type, integer width and index last applied to it; each
     * setter also pushes its value onto the view.
     */
    public class WorkoutSummaryListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout vertbar;
        private int colorType=0, width=0, pos=0;

        public WorkoutSummaryListViewHolder(View itemView) {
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

        public void setWidth(float width) {
            // Truncates the width to whole pixels (20.7 becomes 20), then replaces the bar's
            // layout params with that width and the fixed summary height from resources.
            this.width = (int) width;
            int height = (int)mActivity.getResources()
                    .getDimension(R.dimen.sleep_summary_height);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.width, height);
            vertbar.setLayoutParams(lp);
        }

        public int getColorType() {
            return colorType;
        }

        //0-vertBar, 1-dkthreshold, 2-empty for reading bar
        public void setColorType(int colorType) {
            this.colorType = colorType;

            // Type 0 uses the menu divider color and type 1 the workout background color; any
            // other type is transparent, so the bar takes up space without showing.
            if (colorType==0) {
                vertbar.setBackgroundColor(GeneralUtil.getColor(R.color.menu_divider_bg, mActivity));
            } else if (colorType==1) {
                vertbar.setBackgroundColor(GeneralUtil.getColor(R.color.background_color_workout, mActivity));
            } else {
                vertbar.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
            // Setting the view ID lets the click listener recover the index from the View it
            // receives.
            vertbar.setId(pos);
        }
    }
}
