/*
 * Maps x-axis positions of a chart to time labels, read by index from the list given at
 * construction.
 */
package com.ixsanex.ixsanex.view.bgm;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class BGMXAxisTimeFormatter implements IAxisValueFormatter {

    private List<String> timeLabels;
    public BGMXAxisTimeFormatter(List<String> timeLabels) {
        this.timeLabels = timeLabels;
    }

    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {
        // A null or empty list, a negative position, or one at or past the size yields an empty
        // label. Otherwise the float is truncated, so 3.5 reads entry 3.
        if(timeLabels == null || timeLabels.size() <= 0 || v < 0 || v >= timeLabels.size()) {
            return "";
        }

        return timeLabels.get((int)v);
    }
}
