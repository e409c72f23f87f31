/*
 * Chart marker for MPAndroidChart: refreshContent writes the highlighted entry's y value and the
 * fixed unit into the layout's two labels, and getOffset places the marker relative to the touched
 * point.
 */
package com.ixsanex.ixsanex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

/**
 * Chart marker that shows the selected value with one decimal and its unit, centred over the
 * point and lifted by the height given at construction.
 */
@SuppressLint("ViewConstructor")
public class CustomMarkerView extends MarkerView {

    private TextView label, lblunit;
    private String unit;
    private float height;

    /**
     * @param layoutResource the marker layout; it holds labelValue and labelUnit
     * @param height         how far above the point the marker is drawn, in pixels
     * @param unit           the text shown after the value
     */
    public CustomMarkerView(Context context, int layoutResource, float height, String unit) {
        super(context, layoutResource);
        this.height = height;
        this.unit = unit;

        label = (TextView) findViewById(R.id.labelValue);
        lblunit = (TextView) findViewById(R.id.labelUnit);
    }

    /**
     * x is minus half the width, which centres the marker; y is minus height, which moves it up.
     * Integer division: a width of 101 gives -50.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -height);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // e.g. 42.56 shows as "42.6"
        label.setText(String.format(Locale.US, "%.1f", e.getY()));
        lblunit.setText(unit);

        // super runs after the texts are set, since MarkerView's refreshContent measures and lays
        // out the marker with its current contents.
        super.refreshContent(e, highlight);
    }
}
