/*
 * Marker for a chart whose x value is the hour of the day as a fraction, e.g. 14.5 for 14:30.
 * refreshContent matches readings by the hour of their start time and shows the chosen reading's
 * status text and clock time. It also records whether that reading carries a true 2hrs_after_meal
 * flag and stores the highlight's pixel position. draw then paints a white dot with a ring whose
 * colour depends on that flag, so it relies on refreshContent having run first. Within one hour, a
 * reading whose time equals x exactly is kept; otherwise the last match in the list is kept.
 */
package com.ixsanex.ixsanex.widget;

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
 * Built only through the constructor below, which takes the readings and the starting dot
 * position.
 */
@SuppressLint("ViewConstructor")
public class CustomBgmMarkerViewNonFasting extends MarkerView {

    private float height, xAxis;
    private TextView label, lblTime;

    private String unit;
    private static String TAG = "CustomMarkerView";
    private List<BGMData> bgmDataList;

    /**
     * bgmStatus holds the status text most recently put on the label.
     */
    private String recordDate = "", paramDate = "", checkDate = "", bgmStatus = "";

    private Calendar curCalendar, timeCalendar;
    /**
     * Pixel position of the highlight, replaced on every refresh.
     */
    private float xValues, yValues;
    private Paint drawPaint;
    private Integer yAxis;
    /**
     * Whether the shown reading has a true 2hrs_after_meal flag; it starts true, so the 2h ring
     * colour is used until a matching reading sets it.
     */
    private Boolean check2h = true;


    /**
     * A null bgmDataList leaves the labels and flag unchanged on every refresh.
     */
    public CustomBgmMarkerViewNonFasting(Context context, int layoutResource, float height, List<BGMData> bgmDataList,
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
        // Centres the marker horizontally and lifts it by height pixels above the point.
        return new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -(height));
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (label)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        Logger.info(CustomBgmMarkerViewNonFasting.class, "refresh entry: " + e.getX() + ", " + e.getY());

        // x is truncated, not rounded, to its hour: 14.9 gives 14, matching readings that start in
        // the 14:00 hour.
        Integer iX = new Float(Float.parseFloat(String.valueOf(e.getX()))).intValue();
        xAxis = e.getX();
        yAxis = Math.round(e.getY());

        // pos from highlight click
        xValues = highlight.getXPx();
        yValues = highlight.getYPx();

        String[] readGLCLevelStringArray = getResources().getStringArray(R.array.bgm_status);

        // Decimal hour of the latest matching reading; it stays 0 until a match and carries over
        // into later non-matching iterations.
        Float tempTime = 0.0f;
        if (bgmDataList != null) {

            for (int i = 0; i < bgmDataList.size(); i++) {
                // Each start date needs at least 19 characters in yyyy-MM-ddTHH:mm:ss form; only
                // its two-digit hour is compared.
                String strT = bgmDataList.get(i).getStartDate().substring(0, 19);
                String timeString = GeneralUtil.convertDateFormat(strT, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);
                if (Integer.valueOf(timeString.substring(0, 2)) == iX) {
                    checkDate = bgmDataList.get(i).getStartDate().substring(0, 19);
                    Logger.info(CustomBgmMarkerView.class, "i: " + i);
                    Logger.info(CustomBgmMarkerView.class, "check Date: " + checkDate);
                    // Status text is picked by BgmStatus ordinal, so the array must follow the
                    // enum's order; the colour is the same for every status.
                    bgmStatus = readGLCLevelStringArray[bgmDataList.get(i).getBgmStatus().ordinal()];
                    label.setText(bgmStatus);
                    label.setTextColor(getResources().getColor(R.color.vo2max_info_title));

                    // Missing additional data or a missing "2hrs_after_meal" key counts as false.
                    // The match is true only if the value equals Boolean true.
                    Boolean val2h = bgmDataList.get(i).getAdditionalData() != null
                            && Boolean.TRUE.equals(bgmDataList.get(i).getAdditionalData().get("2hrs_after_meal"));
                    check2h = val2h;

                    String timeStr;
                    // Time format 0 gives 12-hour English text like 02:30 PM; other values give
                    // 24-hour text.
                    if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
                        timeStr = GeneralUtil.convertDateFormat(checkDate, "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH);
                    } else {
                        timeStr = GeneralUtil.convertDateFormat(checkDate, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);
                    }
                    String dateStr = checkDate.substring(0, 10);
                    Logger.info(CustomBgmMarkerView.class, "time: " + timeStr + " from using this checkdate : " + dateStr);
                    lblTime.setText(timeStr);

                    // The decimal hour is rebuilt for the stop test: 14:30 gives 14 + 30/60 =
                    // 14.5.
                    String formattedTime = GeneralUtil.convertDateFormat(checkDate, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);
                    Float hour = Float.valueOf(formattedTime.substring(0, 2));
                    Float minute = Float.parseFloat((formattedTime.substring(3))) / 60;
                    tempTime = hour + minute;
                }
                // Stops on an exact match: with readings at 14:10, 14:30 and 14:50 and x = 14.5,
                // the 14:30 reading stays shown; without an exact match, later readings in the
                // same hour overwrite earlier ones.
                if(e.getX() == tempTime) {
                    break;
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
        canvas.drawCircle(xValues, yValues, GeneralUtil.convertDpToPixel((float) circleRadius - 0.25f, getContext()), drawPaint);

        // stroke line for circle
        drawPaint.setStyle(Paint.Style.STROKE);
        // Ring stroke width is 8 px on screens of density 2.0 or more, else 5 px.
        if (metrics.density >= 2.0) {
            drawPaint.setStrokeWidth(circleRadius + 3);
        } else if (metrics.density < 2.0) {
            drawPaint.setStrokeWidth(circleRadius);
        }
        // The ring colour shows whether the reading was flagged as taken two hours after a meal.
        if (check2h) {
            drawPaint.setColor(getResources().getColor(R.color.bgm_nonfasting_2h));
        } else {
            drawPaint.setColor(getResources().getColor(R.color.bgm_nonfasting_non2h));
        }
        // stroke stroke width circle
        canvas.drawCircle(xValues, yValues, GeneralUtil.convertDpToPixel((float) circleRadius + 1f, getContext()), drawPaint);

        // The marker content is drawn over the dot.
        super.draw(canvas, posX, posY);
    }

    /**
     * A new Paint per draw; the later FILL style overrides STROKE, so the inner circle is filled
     * white before draw switches to STROKE for the ring.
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
