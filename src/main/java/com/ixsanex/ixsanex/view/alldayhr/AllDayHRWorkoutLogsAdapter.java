/*
 * Feeds a RecyclerView with one row per workout, inflated from all_day_hr_workout_log_item. Each
 * row shows the start time in the user's 12- or 24-hour format, a heart-rate value from a parallel
 * list, the duration split into hours, minutes and seconds, and a "yesterday" label when the
 * workout's date differs from the fragment's current date. The fragment supplies that current date
 * at bind time. Both lists are held by reference and can be swapped through the setters.
 */
package com.ixsanex.ixsanex.view.alldayhr;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.WorkoutData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;

public class AllDayHRWorkoutLogsAdapter extends RecyclerView.Adapter<AllDayHRWorkoutLogsAdapter.AllDayHRWorkoutLogsViewHolder>{

    private List<WorkoutData> workoutDataList;
    private List<Integer> heartRateLists;
    private AllDayHRFragment allDayHRFragment;

    /**
     * Holds the six TextViews, looked up once per inflated row, so that each bind does not call
     * findViewById again.
     */
    public class AllDayHRWorkoutLogsViewHolder extends RecyclerView.ViewHolder{

        private TextView lblytd;
        private TextView lblStartTime;
        private TextView lblHeartRate;
        private TextView lblWorkoutDurationHr;
        private TextView lblWorkoutDurationMin;
        private TextView lblWorkoutDurationSec;

        public AllDayHRWorkoutLogsViewHolder(View lv){
            super(lv);

            lblytd = (TextView) lv.findViewById(R.id.lbl_ytd);
            lblStartTime = (TextView) lv.findViewById(R.id.lbl_start_time);
            lblHeartRate = (TextView) lv.findViewById(R.id.lbl_heart_rate);
            lblWorkoutDurationHr = (TextView) lv.findViewById(R.id.tv_workout_duration_hr);
            lblWorkoutDurationMin = (TextView) lv.findViewById(R.id.tv_workout_duration_min);
            lblWorkoutDurationSec = (TextView) lv.findViewById(R.id.tv_workout_duration_sec);
        }

        public TextView getLblytd() {
            return lblytd;
        }

        public void setLblytd(TextView lblytd) {
            this.lblytd = lblytd;
        }

        public TextView getLblStartTime() {
            return lblStartTime;
        }

        public void setLblStartTime(TextView lblStartTime) {
            this.lblStartTime = lblStartTime;
        }

        public TextView getLblHeartRate() {
            return lblHeartRate;
        }

        public void setLblHeartRate(TextView lblHeartRate) {
            this.lblHeartRate = lblHeartRate;
        }

        public TextView getLblWorkoutDurationHr() {
            return lblWorkoutDurationHr;
        }

        public void setLblWorkoutDurationHr(TextView lblWorkoutDurationHr) {
            this.lblWorkoutDurationHr = lblWorkoutDurationHr;
        }

        public TextView getLblWorkoutDurationMin() {
            return lblWorkoutDurationMin;
        }

        public void setLblWorkoutDurationMin(TextView lblWorkoutDurationMin) {
            this.lblWorkoutDurationMin = lblWorkoutDurationMin;
        }

        public TextView getLblWorkoutDurationSec() {
            return lblWorkoutDurationSec;
        }

        public void setLblWorkoutDurationSec(TextView lblWorkoutDurationSec) {
            this.lblWorkoutDurationSec = lblWorkoutDurationSec;
        }
    }

    /**
     * Leaves heartRateLists null; onBindViewHolder reads it, so setHeartRateLists must be called
     * before any row is bound.
     */
    public AllDayHRWorkoutLogsAdapter(AllDayHRFragment allDayHRFragment, List<WorkoutData> akiStartedList) {
        this.allDayHRFragment = allDayHRFragment;
        this.workoutDataList = akiStartedList;
    }

    public AllDayHRWorkoutLogsAdapter(AllDayHRFragment allDayHRFragment, List<WorkoutData> akiStartedList, List<Integer> heartRateLists) {
        this.allDayHRFragment = allDayHRFragment;
        this.workoutDataList = akiStartedList;
        this.heartRateLists = heartRateLists;
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setWorkoutDataList(List<WorkoutData> workoutDataList) {
        this.workoutDataList = workoutDataList;
    }

    public List<Integer> getHeartRateLists() {
        return heartRateLists;
    }

    public void setHeartRateLists(List<Integer> heartRateLists) {
        this.heartRateLists = heartRateLists;
    }

    @Override
    public AllDayHRWorkoutLogsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_day_hr_workout_log_item, parent, false);
        return new AllDayHRWorkoutLogsViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(AllDayHRWorkoutLogsViewHolder holder){
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(AllDayHRWorkoutLogsViewHolder holder, final int position) {
        // The duration is in seconds: 3725 gives 3725/3600 = 1 hour, (3725%3600)/60 = 125/60 = 2
        // minutes and 3725%60 = 5 seconds.
        WorkoutData workoutData = workoutDataList.get(position);

        int longTime = workoutData.getDuration();
        int duration_hr = longTime / 3600;
        int duration_min = (longTime % 3600) / 60;
        int duration_sec = longTime % 60;

        // Both branches parse the same "yyyy-MM-dd'T'HH:mm:ss" start date; only the output pattern
        // differs ("hh:mm a" or "HH:mm").
        String startTime = null;
        // time format 0 is the 12-hour clock
        if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
            startTime = GeneralUtil.convertDateFormat(workoutData.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a");
        }else{
            startTime = GeneralUtil.convertDateFormat(workoutData.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
        }

        // The first ten characters of the start date are its yyyy-MM-dd part, so the start date
        // must be at least that long. Any workout not dated on the fragment's current date gets
        // the label.
        if (!allDayHRFragment.getCurDate().equalsIgnoreCase(workoutData.getStartDate().substring(0,10))){
            holder.getLblytd().setVisibility(View.VISIBLE);
            holder.getLblytd().setText(R.string.lbl_yesterday);
        } else {
            // Holders are recycled, so the label must be hidden explicitly or a reused row would
            // keep showing it. INVISIBLE keeps its space in the layout.
            holder.getLblytd().setVisibility(View.INVISIBLE);
        }

        holder.getLblStartTime().setText(startTime);
        // The heart-rate list is read in reverse: position 0 takes the last element, so the list
        // must have at least as many entries as workoutDataList.
        holder.getLblHeartRate().setText(String.valueOf(heartRateLists.get(heartRateLists.size() - position - 1)));
        // Each of the three duration parts goes through StringUtils.pad with "0" and a width of 2.
        holder.getLblWorkoutDurationHr().setText(StringUtils.pad(String.valueOf(duration_hr),"0",2,true));
        holder.getLblWorkoutDurationMin().setText(StringUtils.pad(String.valueOf(duration_min),"0",2,true));
        holder.getLblWorkoutDurationSec().setText(StringUtils.pad(String.valueOf(duration_sec),"0",2,true));

        String content = String.valueOf(heartRateLists.get(position));
        GeneralUtil.log(AllDayHRWorkoutLogsAdapter.class, "AllDayHRAdapter", "onBind position:" + position + ", heart rate" + content);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows until data is set.
        if (workoutDataList != null) {
            return workoutDataList.size();
        }else{
            return 0;
        }
    }
}
