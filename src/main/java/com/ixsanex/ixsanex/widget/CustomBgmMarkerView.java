/*
 * Marker for a chart with one x step per day of a week that starts on Sunday. It finds the reading
 * whose start date equals the highlighted day and shows that reading's status text and clock time.
 * refreshContent stores the highlight's pixel position and rounded y in fields. draw then paints a
 * white dot with a coloured ring at that spot beneath the marker, so draw relies on refreshContent
 * having run first. getWeekStartCalender supplies the Sunday that the day index is added to.
 */
package com.ixsanex.ixsanex.widget;

import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.BGMData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Built only through the constructor below; there is no plain View constructor, so it cannot be
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class CustomBgmMarkerView extends MarkerView {

    private float height;
    private TextView label, lblTime;

    private String unit;
    private static String TAG = "CustomMarkerView";
    private List<BGMData> bgmDataList;

    /**
     * Any day within the charted week, as yyyy-MM-dd; getWeekStartCalender moves it back to that
     * week's Sunday.
     */
    private String recordDate = "";
    /**
     * The day being looked up and the start date of the reading under test; both are rewritten on
     * every refresh.
     */
    private String paramDate = "";
    private String checkDate = "";

    private Calendar curCalendar, timeCalendar;
    /**
     * Pixel position of the highlighted point; the constructor's x and y only hold until the first
     * refreshContent.
     */
    private float xValues, yValues;
    private Paint drawPaint;
    /**
     * Rounded y of the highlighted entry; draw unboxes it to pick the ring colour, so
     * refreshContent must set it before draw.
     */
    private Integer yAxis;

    /**
     * A null bgmDataList leaves the labels unchanged on every refresh.
     */
    public CustomBgmMarkerView(Context context, int layoutResource, float height, List<BGMData> bgmDataList,
                               String recordDate, float x, float y) {
        super(context, layoutResource);
        this.height = height;
        this.unit = unit;
        this.xValues = x;
        this.yValues = y;

        label = (TextView) findViewById(R.id.labelValue);
        lblTime = (TextView) findViewById(R.id.lblTime);

        this.bgmDataList = bgmDataList;
        this.recordDate = recordDate;

        curCalendar = Calendar.getInstance();
        timeCalendar = Calendar.getInstance();
    }

    @Override
    public MPPointF getOffset() {
        return new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -height);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (label)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        Logger.info(CustomBgmMarkerView.class, "refresh entry: " + e.getX() + ", " + e.getY());

        // x is rounded to a day index counted from the week's Sunday, e.g. 2.0 gives 2, the
        // Tuesday.
        Integer iX = new Integer(Math.round(e.getX()));
        yAxis = Math.round(e.getY());

        // pos from highlight click
        xValues = highlight.getXPx();
        yValues = highlight.getYPx();

        // Status texts are picked by BgmStatus ordinal, so this array must list them in the enum's
        // order.
        String[] readGLCLevelStringArray = getResources().getStringArray(R.array.bgm_status);

        if (bgmDataList != null) {
            // A fresh Sunday calendar is made each time, so day offsets never pile up across
            // refreshes.
            curCalendar = getWeekStartCalender(recordDate);
            curCalendar.add(Calendar.DATE, iX);
            // The epoch milliseconds are turned back into yyyy-MM-dd to compare with the first ten
            // characters of each reading's start date.
            paramDate = GeneralUtil.getFormattedDateStringFromServer("" + curCalendar.getTimeInMillis(), "yyyy-MM-dd");

            Logger.info(CustomBgmMarkerView.class, "param Date: " + paramDate);

            Logger.info(CustomBgmMarkerView.class, "bgmData size: " + bgmDataList.size());

            for (int i = 0; i < bgmDataList.size(); i++) {
                checkDate = bgmDataList.get(i).getStartDate();
                Logger.info(CustomBgmMarkerView.class, "check Date: " + checkDate);
                // Every matching reading overwrites the labels, so when a day has several
                // readings, the last one in the list is shown.
                if (checkDate.substring(0, 10).equalsIgnoreCase(paramDate)) {
                    label.setText(readGLCLevelStringArray[bgmDataList.get(i).getBgmStatus().ordinal()]);
                    // Only NORMAL and HIGH set a colour; any other status keeps the label's
                    // previous colour.
                    if (bgmDataList.get(i).getBgmStatus() == BgmStatus.NORMAL) {
                        label.setTextColor(getResources().getColor(R.color.vo2max_info_title));
                    } else if (bgmDataList.get(i).getBgmStatus() == BgmStatus.HIGH) {
                        label.setTextColor(getResources().getColor(R.color.bgm_high));
                    }
                    String timeStr;
                    // Time format 0 gives 12-hour English text like 07:45 PM; other values give
                    // 24-hour text like 19:45.
                    if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
                        timeStr = GeneralUtil.convertDateFormat(checkDate.substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH);
                    } else {
                        timeStr = GeneralUtil.convertDateFormat(checkDate.substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);
                    }
                    String dateStr = checkDate.substring(0, 10);
                    Logger.info(CustomBgmMarkerView.class, "time: " + timeStr + " from using this checkdate : " + dateStr);
                    lblTime.setText(timeStr);
                }
            }
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        int circleRadius = 5;
        setupPaint();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // real pos of x and y
        canvas.drawCircle(xValues, yValues, GeneralUtil.convertDpToPixel(circleRadius - 0.25f, getContext()), drawPaint);

        // stroke line for circle
        drawPaint.setStyle(Paint.Style.STROKE);
        // Ring stroke width is 8 px on screens of density 2.0 or more, else 5 px.
        if (metrics.density >= 2.0) {
            drawPaint.setStrokeWidth(circleRadius + 3);
        } else if (metrics.density < 2.0) {
            drawPaint.setStrokeWidth(circleRadius);
        }
        // Readings that round below 6 get a red ring; 6 and above get the high colour.
        if (yAxis < 6) {
            drawPaint.setColor(getResources().getColor(R.color.red));
        } else {
            drawPaint.setColor(getResources().getColor(R.color.bgm_high));
        }
        // stroke stroke width circle
        canvas.drawCircle(xValues, yValues, GeneralUtil.convertDpToPixel(circleRadius + 1f, getContext()), drawPaint);

        // The marker content is drawn last, so it sits on top of the dot.
        super.draw(canvas, posX, posY);
    }

    /**
     * Returns the Sunday of the week containing refDateString: with Sunday as the first day,
     * setting DAY_OF_WEEK to it moves a Wednesday back three days.
     */
    public Calendar getWeekStartCalender(String refDateString) {
        Calendar returnVal = Calendar.getInstance();

        returnVal.setFirstDayOfWeek(Calendar.SUNDAY);
        returnVal.setTime(GeneralUtil.getParsedDate(refDateString, "yyyy-MM-dd"));
        returnVal.set(Calendar.DAY_OF_WEEK, returnVal.getFirstDayOfWeek());
        return returnVal;
    }

    /**
     * A new Paint per draw; the last setStyle(FILL) wins, so the first circle is filled white
     * before draw switches to STROKE for the ring.
     */
    private void setupPaint() {
        drawPaint = new Paint();
        drawPaint.setColor(Color.WHITE);
        drawPaint.setAntiAlias(true);

        drawPaint.setStrokeWidth(5);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStyle(Paint.Style.FILL);
    }

}
