// Stand-in for MPAndroidChart's IDataSet (library not served): what a chart reads from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(T e);

    boolean addEntry(T e);

    void clear();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    void calcMinMax();

    String getLabel();

    int getColor();

    int getColor(int index);

    List<Integer> getColors();

    int getValueTextColor();

    void setValueTextSize(float size);

    float getValueTextSize();

    Typeface getValueTypeface();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    boolean isVisible();

    void setHighlightEnabled(boolean enabled);

    boolean isHighlightEnabled();

    int getHighLightColor();

    YAxis.AxisDependency getAxisDependency();
}
