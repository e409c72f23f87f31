/*
 * Marker for a chart whose x axis covers one day, in five-minute steps from midnight of the record
 * date. When a point is highlighted, it shows the y value rounded to a whole number, the unit, and
 * the clock time of that point. It also shows a workout icon if that time falls inside any workout
 * in the supplied list. refreshContent turns x into an epoch time through convertTime and tests it
 * with isWorkoutTime. The user's time format in IxsanexCache picks 24-hour or 12-hour text.
 */
package com.ixsanex.ixsanex.widget;

import ixsanex.app.base.model.tracker.WorkoutData;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomAllDayHRMarkerView extends MarkerView {

    private TextView label, lblunit, lblTime;
    private ImageView imgWorkout;
    private String unit;
    /**
     * Vertical lift in pixels that getOffset applies so the marker sits above the highlighted
     * point.
     */
    private float height;

    private static String TAG = "CustomMarkerView";
    /**
     * Day the chart covers, as yyyy-MM-dd, parsed on every refresh; the first constructor leaves
     * it as the empty string.
     */
    private String recordDate = "";
    /**
     * Workouts checked by isWorkoutTime; when this is null or empty, the workout icon is hidden.
     */
    private List<WorkoutData> workoutDataList;


    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public CustomAllDayHRMarkerView(Context context, int layoutResource, float height, String unit) {
        super(context, layoutResource);
        this.height = height;
        this.unit = unit;

        // The layout resource must contain these ids, or the fields stay null and refreshContent
        // fails when it sets text on them.
        label = (TextView) findViewById(R.id.labelValue);
        lblunit = (TextView) findViewById(R.id.labelUnit);
        lblTime = (TextView) findViewById(R.id.lblTime);
        imgWorkout = (ImageView) findViewById(R.id.imageView);
    }


    /**
     * Also takes the workouts and the record date; with the other constructor there is no workout
     * list, so the workout icon stays hidden.
     */
    public CustomAllDayHRMarkerView(Context context, int layoutResource, float height, String unit, List<WorkoutData> workoutDataList, String recordDate) {
        super(context, layoutResource);
        this.height = height;
        this.unit = unit;

        label = (TextView) findViewById(R.id.labelValue);
        lblunit = (TextView) findViewById(R.id.labelUnit);
        lblTime = (TextView) findViewById(R.id.lblTime);
        imgWorkout = (ImageView) findViewById(R.id.imageView);

        this.workoutDataList = workoutDataList;
        this.recordDate = recordDate;
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    public void setWorkoutDataList(List<WorkoutData> workoutDataList) {
        this.workoutDataList = workoutDataList;
    }

    @Override
    public com.github.mikephil.charting.utils.MPPointF getOffset() {
        // Moves the marker left by half its width and up by height, so it is centred horizontally
        // above the point.
        return new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -height);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (label)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // %.0f rounds the value to whole units, e.g. 72.6 becomes "73".
        label.setText("" + String.format("%.0f", e.getY()));
        lblunit.setText(unit);

        Date dateRecord = GeneralUtil.getParsedDate(recordDate, "yyyy-MM-dd");
        // Each x step is five minutes: x = 30 gives 150 minutes, which convertTime turns into
        // 02:30 on the record date.
        int timex = (int) e.getX();
        int entryTime = timex * 5;

        long timeMillis = convertTime(dateRecord, entryTime, 0);

        int timeCompensate = 0;

        // The icon shows only when a non-empty workout list has a workout covering this time;
        // every other case hides it.
        if (workoutDataList != null && workoutDataList.size() > 0) {
            if (isWorkoutTime(timeMillis)){
                imgWorkout.setVisibility(View.VISIBLE);
            }
            else {
                imgWorkout.setVisibility(View.GONE);
            }
        }
        else {
            imgWorkout.setVisibility(View.GONE);
        }

        // Recomputes the minute offset with timeCompensate added; the resulting millisecond value
        // is what the time label shows.
        entryTime = (int) ((e.getX() * 5) + timeCompensate);
        timeMillis = convertTime(dateRecord, entryTime, 0);

        int second = (int) (timeMillis / 1000) % 60;
        long minute = (timeMillis / (1000 * 60)) % 60;
        long hour = (timeMillis / (1000 * 60 * 60)) % 24;

        // The Calendar formats the same instant in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        String formattedTime;
        // Time format 1 gives 24-hour text like 14:05; any other value gives 12-hour text with an
        // AM/PM marker.
        if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
            formattedTime = GeneralUtil.getFormattedDate(cal.getTime(), "HH:mm");
        }
        else {
            formattedTime = GeneralUtil.getFormattedDate(cal.getTime(), "hh:mm aaa");
        }

        lblTime.setText(formattedTime);

        // for default implementation
        super.refreshContent(e, highlight);
    }

    /**
     * Returns true if currentLong lies inside any workout, with both ends inclusive; the loop
     * keeps going after a hit, but the result stays true.
     */
    private boolean isWorkoutTime(long currentLong){
        boolean foundResult = false;

        for (int i = 0; i < workoutDataList.size(); i++) {

            int duration = workoutDataList.get(i).getDuration();
            long epochStart;
            try {
                // Start dates may be epoch milliseconds; if that parse fails, the first 19
                // characters are read as yyyy-MM-ddTHH:mm:ss, so such strings need at least 19
                // characters.
                epochStart = Long.parseLong(workoutDataList.get(i).getStartDate());
            } catch(NumberFormatException e){
                epochStart = GeneralUtil.dateToMilliSecond(workoutDataList.get(i).getStartDate().substring(0, 19),
                        "yyyy-MM-dd'T'HH:mm:ss");
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(epochStart);
            // Duration counts seconds: a start at 10:00 with a duration of 1800 ends at 10:30.
            cal.add(Calendar.SECOND, duration);

            long epochEnd = cal.getTimeInMillis();

            if (currentLong >= epochStart && currentLong <= epochEnd){
                foundResult = true;
            }
        }

        return foundResult;
    }

    /**
     * Builds an epoch time for the given minutes and seconds after midnight of d's day; Calendar
     * is lenient by default, so minutes past 59 roll over into hours.
     */
    private long convertTime(Date d, int newmin, int newsec) {
        Calendar date = Calendar.getInstance();
        date.setTime(d);

        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, newmin);
        date.set(Calendar.SECOND, newsec);
        date.set(Calendar.MILLISECOND, 0);

        return date.getTimeInMillis();
    }
}
