/*
 * Binds workout records to tappable rows, each showing the start-to-end time span, duration,
 * steps, calories and a maximum heart rate. The heart-rate list is read at the same position as
 * the workout list, so both must have the same length and order; a shorter heart-rate list throws
 * IndexOutOfBoundsException on bind. The end time is rebuilt from the start time plus the duration
 * in seconds. A tap hands the whole workout record to the fragment's activity report.
 */
package com.ixsanex.ixsanex.view.workout.adapter;

import ixsanex.app.base.model.tracker.WorkoutData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.workout.WorkoutSummaryFragment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WorkoutSummaryLogsListAdapter extends RecyclerView.Adapter<WorkoutSummaryLogsListAdapter.WorkoutLogsListViewHolder> {

    private List<WorkoutData> mWorkoutLogsList;
    /**
     * Maximum heart rate per workout, kept parallel to mWorkoutLogsList by index.
     */
    private List<Integer> heartRateLogsList;
    private WorkoutSummaryFragment workoutSummaryFragment;
    public List<WorkoutData> getWorkoutLogsList() {
        return mWorkoutLogsList;
    }

    /**
     * Replaces the workout list without notifying the RecyclerView; the heart-rate list must be
     * replaced in step with it so the indexes stay aligned.
     */
    public void setWorkoutSummaryList(List<WorkoutData> mWorkoutSummaryLogsList) {
        this.mWorkoutLogsList = mWorkoutSummaryLogsList;
    }

    public List<Integer> getHeartRateLists() {
        return heartRateLogsList;
    }

    public void setHeartRateLists(List<Integer> heartRateLogsList) {
        this.heartRateLogsList = heartRateLogsList;
    }

    public WorkoutSummaryLogsListAdapter(
            WorkoutSummaryFragment workoutSummaryFragment,
            List<WorkoutData> mWorkoutLogsList,
            List<Integer> heartRateLogsList) {
        this.workoutSummaryFragment = workoutSummaryFragment;
        this.mWorkoutLogsList = mWorkoutLogsList;
        this.heartRateLogsList = heartRateLogsList;

    }

    @Override
    public WorkoutLogsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workout_summary_log_item, parent, false);

        return new WorkoutSummaryLogsListAdapter.WorkoutLogsListViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(WorkoutSummaryLogsListAdapter.WorkoutLogsListViewHolder holder) {

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(final WorkoutLogsListViewHolder holder, final int position) {
        final WorkoutData item = mWorkoutLogsList.get(position);
        int maxHeartRate = heartRateLogsList.get(position);
        Logger.debug(WorkoutSummaryLogsListAdapter.class,"max heart rate" + maxHeartRate);
        Calendar startDateCal = Calendar.getInstance();
        // The start string is cut to its first 19 characters (yyyy-MM-ddTHH:mm:ss) before parsing,
        // then the duration is added in seconds; a workout starting at 09:30:00 with a duration of
        // 2700 ends at 10:15:00.
        startDateCal.setTime(GeneralUtil.getParsedDate(item.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss"));
        startDateCal.add(Calendar.SECOND, item.getDuration());
        // The end time is turned into epoch milliseconds and handed to the server-date helper with
        // the same pattern that the conversions below use to parse it.
        String endDate = Long.toString(startDateCal.getTimeInMillis());
        endDate = GeneralUtil.getFormattedDateStringFromServer(endDate, "yyyy-MM-dd'T'HH:mm:ss");
        String time;

        // A time format of 0 gives a 12-hour span such as 09:30 AM - 10:15 AM, with the marker in
        // front of the hours for Chinese; any other value gives the 24-hour form 09:30 - 10:15.
        if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
            //12 hrs format
            if(GeneralUtil.isChineseLocale()){
                //for Chinese only
                String startDate = GeneralUtil.convertDateFormat(item.getStartDate().substring(0, 19),"yyyy-MM-dd'T'HH:mm:ss" , "ahh:mm", Locale.CHINESE);
                endDate = GeneralUtil.convertDateFormat(endDate,"yyyy-MM-dd'T'HH:mm:ss" , "ahh:mm", Locale.CHINESE);
                time = startDate + " - " + endDate;
            }else {
                //others
                time = GeneralUtil.convertDateFormat(item.getStartDate().substring(0, 19),"yyyy-MM-dd'T'HH:mm:ss" ,
                        "hh:mm a")
                        + " - " + GeneralUtil.convertDateFormat(endDate,"yyyy-MM-dd'T'HH:mm:ss" ,
                        "hh:mm a");
            }
        }else{
            //24 hrs format
            time = GeneralUtil.convertDateFormat(item.getStartDate().substring(0, 19),"yyyy-MM-dd'T'HH:mm:ss" ,
                    "HH:mm")
                    + " - " + GeneralUtil.convertDateFormat(endDate,"yyyy-MM-dd'T'HH:mm:ss" ,
                    "HH:mm");
        }

        holder.getDateLbl().setText(time);
        // The container's ID is set to the adapter position so the click handler can log which row
        // was chosen. The listener is replaced on every bind, so a recycled row opens the workout
        // it currently shows.
        holder.getViewGroupContainer().setId(position);
        holder.getViewGroupContainer().setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int pos = v.getId();
                GeneralUtil.log(WorkoutSummaryFragment.class, "WorkoutAdapter", "Selected item: " + pos);

                workoutSummaryFragment.gotToActivityReport(item);
            }
        });

        // The duration in whole seconds is converted by the shared helper and drawn with the
        // shared value-and-unit styling at ratio 0.78.
        String duration = GeneralUtil
                .getInstance()
                .convertDurationTime(workoutSummaryFragment.getActivity(),
                        item.getDuration().intValue());

        GeneralUtil.remakeItemValueAndTypeTextView(workoutSummaryFragment.getActivity(), holder.getDuration(),
                duration, 0.78f);

        // Steps and calories use %,d, which adds the default locale's grouping separators (12345
        // becomes 12,345), followed by the localized unit.
        GeneralUtil.remakeItemValueAndTypeTextView(workoutSummaryFragment.getActivity(), holder.getLblItemSteps(),
                String.format("%,d", item.getSteps()) + " " + workoutSummaryFragment.getActivity().getString(R.string.profile_goals_steps_unit),
                0.78f);

        GeneralUtil.remakeItemValueAndTypeTextView(workoutSummaryFragment.getActivity(), holder.getLblItemCalories(),
                String.format("%,d", item.getCalories()) + " " + workoutSummaryFragment.getActivity().getString(R.string.profile_goals_calories_unit),
                0.78f);
         // Heart rate is shown as an integer followed by the bpm string.
         GeneralUtil.remakeItemValueAndTypeTextView(workoutSummaryFragment.getActivity(), holder.getLblItemHR(),
                 maxHeartRate + " " + workoutSummaryFragment.getActivity().getString(R.string.bpm),
                 0.78f);

        GeneralUtil.log(WorkoutSummaryLogsListAdapter.class, "WorkoutAdapter", "onBind position:" + position);

    }

    @Override
    public int getItemCount() {
        // A null workout list counts as zero rows.
        if (mWorkoutLogsList != null)
            return mWorkoutLogsList.size();
        else return 0;
    }

    /**
     * Caches the container and five labels of one row once per inflated layout; the setters only
     * swap the cached reference and do not touch the layout.
     */
    public class WorkoutLogsListViewHolder extends RecyclerView.ViewHolder {
        private TextView dateLbl, duration, lblItemSteps, lblItemCalories, lblItemHR;
        private ViewGroup viewGroupContainer;

        public WorkoutLogsListViewHolder(View itemView) {
            super(itemView);

            viewGroupContainer = itemView.findViewById(R.id.viewGroupContainer);
            dateLbl = itemView.findViewById(R.id.lblItemTitle);
            duration = itemView.findViewById(R.id.lblItemContent);
            lblItemSteps = itemView.findViewById(R.id.lblItemSteps);
            lblItemCalories = itemView.findViewById(R.id.lblItemCalories);
            lblItemHR = itemView.findViewById(R.id.lblItemHR);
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

        public TextView getLblItemSteps() {
            return lblItemSteps;
        }

        public void setLblItemSteps(TextView lblItemSteps) {
            this.lblItemSteps = lblItemSteps;
        }

        public TextView getLblItemCalories() {
            return lblItemCalories;
        }

        public void setLblItemCalories(TextView lblItemCalories) {
            this.lblItemCalories = lblItemCalories;
        }

        public TextView getLblItemHR() {
            return lblItemHR;
        }

        public void setLblItemHR(TextView lblItemHR) {
            this.lblItemHR = lblItemHR;
        }
    }
}
