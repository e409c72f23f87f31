/*
 * Maps x-axis positions of a chart to weekday labels, read by index from the list given at
 * construction.
 */
package com.ixsanex.ixsanex.view.bgm;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class BGMXAxisFormatter implements IAxisValueFormatter {

    private List<String> weekDays;

    public BGMXAxisFormatter(List<String> weekDays) {
        this.weekDays = weekDays;
    }

    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {

        if(weekDays == null || weekDays.size() <= 0 || v < 0 || v >= weekDays.size()) {
            return "";
        }

        // The float is truncated, so 2.7 reads entry 2. Null or empty lists, negative values, and
        // values at or past the size were already answered with an empty string.
        return weekDays.get((int)v);
    }
}
