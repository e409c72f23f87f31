/*
 * Marker for a chart where each x index selects one group item holding counts of normal and high
 * readings. refreshContent rounds the highlighted x and looks up the item at that index. It then
 * shows one of three view groups: normal count only, high count only, or both. When both counts
 * are zero, all three groups are hidden. It also stores the highlight's pixel position, which draw
 * uses to paint a black vertical line before drawing the marker.
 */
package com.ixsanex.ixsanex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.BgmGroupItem;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;

import java.util.List;

/**
 * Created only through the constructor with the group list, never inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class CustomBgmMarkerViewMonthly extends MarkerView {

    private float height;
    /**
     * Value and unit labels: the plain pair fill the combined view, and the Only pairs fill the
     * single-count views.
     */
    private TextView lblValueNormal,
            lblValueHigh,
            lblValueOnlyNormal,
            lblValueOnlyHigh,
            lblUnitNormal,
            lblUnitHigh,
            lblUnitOnlyNormal,
            lblUnitOnlyHigh;
    /**
     * After a matching refresh, at most one of these is visible, and none is when both counts are
     * zero.
     */
    private ViewGroup viewGroupTotalReading,
            viewGroupTotalNormal,
            viewGroupTotalHigh;
    /**
     * One item per x index, so list positions must line up with the chart's x values.
     */
    private List<BgmGroupItem> bgmGroupItemList;

    private static String TAG = "CustomBgmMarkerViewMonthly";
    private Paint drawPaint;
    /**
     * Pixel position of the highlight; the constructor's values only hold until the first
     * refreshContent.
     */
    private float xValues, yValues;
    private Integer yAxis;
    private Context context;

    public CustomBgmMarkerViewMonthly(Context context, int layoutResource, float height, List<BgmGroupItem> bgmGroupItemList,
                                      float x, float y) {
        super(context, layoutResource);

        this.context = context;

        this.height = height;
        this.xValues = x;
        this.yValues = y;

        lblValueNormal = (TextView) findViewById(R.id.labelValueNormal);
        lblValueHigh = (TextView) findViewById(R.id.labelValueHigh);
        lblValueOnlyNormal = (TextView) findViewById(R.id.labelValueOnlyNormal);
        lblValueOnlyHigh = (TextView) findViewById(R.id.labelValueOnlyHigh);
        lblUnitNormal = (TextView) findViewById(R.id.labelUnitNormal);
        lblUnitHigh = (TextView) findViewById(R.id.labelUnitHigh);
        lblUnitOnlyNormal = (TextView) findViewById(R.id.labelUnitOnlyNormal);
        lblUnitOnlyHigh = (TextView) findViewById(R.id.labelUnitOnlyHigh);

        viewGroupTotalReading = (ViewGroup) findViewById(R.id.viewGroupTotalReading);
        viewGroupTotalNormal = (ViewGroup) findViewById(R.id.viewGroupTotalNormal);
        viewGroupTotalHigh = (ViewGroup) findViewById(R.id.viewGroupTotalHigh);

        this.bgmGroupItemList = bgmGroupItemList;

    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally and lifts it by height pixels above the point.
        return new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -height);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x = 3.4 rounds to 3 and selects the fourth item; an index outside the list matches
        // nothing and leaves the views as they were.
        Integer iX = new Integer(Math.round(e.getX()));
        yAxis = Math.round(e.getY());

        xValues = highlight.getXPx();
        // getDrawY is the y at which the chart draws the highlight, and it becomes the top of the
        // line painted in draw.
        yValues = highlight.getDrawY();

        Logger.info(CustomBgmMarkerViewMonthly.class, "position:  " + xValues + yValues);

        if (bgmGroupItemList != null) {
            for (int i = 0; i < bgmGroupItemList.size(); i++) {
                String str;
                Logger.info(CustomBgmMarkerView.class, "index:  " + bgmGroupItemList.size() + (str = new Gson().toJson(bgmGroupItemList)));

                // The loop walks the whole list but acts only where the index equals the rounded
                // x.
                if (i == iX) {
                    Integer totalNormal = bgmGroupItemList.get(i).getTotalNormal();
                    Integer totalHigh = bgmGroupItemList.get(i).getTotalHigh();

                    // Counts are unboxed here, so both must be non-null; e.g. 4 normal and 0 high
                    // shows only the normal view with 4.
                    if (totalNormal != 0 && totalHigh == 0) {
                        viewGroupTotalReading.setVisibility(View.GONE);
                        viewGroupTotalHigh.setVisibility(View.GONE);
                        viewGroupTotalNormal.setVisibility(View.VISIBLE);

                        lblValueOnlyNormal.setText(totalNormal.toString());
                        lblUnitOnlyNormal.setText(R.string.normal);

                    } else if (totalNormal == 0 && totalHigh != 0) {
                        viewGroupTotalReading.setVisibility(View.GONE);
                        viewGroupTotalNormal.setVisibility(View.GONE);
                        viewGroupTotalHigh.setVisibility(View.VISIBLE);

                        lblValueOnlyHigh.setText(totalHigh.toString());
                        lblUnitOnlyHigh.setText(R.string.high);

                    } else if (totalNormal == 0 && totalHigh == 0) {
                        viewGroupTotalNormal.setVisibility(View.GONE);
                        viewGroupTotalHigh.setVisibility(View.GONE);
                        viewGroupTotalReading.setVisibility(View.GONE);

                    } else {
                        viewGroupTotalNormal.setVisibility(View.GONE);
                        viewGroupTotalHigh.setVisibility(View.GONE);
                        viewGroupTotalReading.setVisibility(View.VISIBLE);

                        lblValueNormal.setText(totalNormal.toString());
                        lblUnitNormal.setText(R.string.normal);

                        lblValueHigh.setText(totalHigh.toString());
                        lblUnitHigh.setText(R.string.high);

                    }
                }
            }
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        setupPaint();
        // The line runs straight down at the highlighted x, from the highlight's draw y to a y
        // equal to this view's own height.
        canvas.drawLine(xValues, yValues, xValues, getHeight(), drawPaint);
        super.draw(canvas, posX, posY);
    }

    /**
     * Black, anti-aliased, 4 px wide; the final FILL style replaces STROKE, but drawLine ignores
     * the style and still uses the stroke width.
     */
    private void setupPaint() {
        drawPaint = new Paint();
        drawPaint.setColor(Color.BLACK);
        drawPaint.setAntiAlias(true);

        drawPaint.setStrokeWidth(4);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStyle(Paint.Style.FILL);
    }

}
