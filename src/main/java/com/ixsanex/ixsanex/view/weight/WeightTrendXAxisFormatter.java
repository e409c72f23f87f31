/*
 * Maps chart x positions to preset date labels for an MPAndroidChart axis.
 */
package com.ixsanex.ixsanex.view.weight;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class WeightTrendXAxisFormatter implements IAxisValueFormatter {

    private List<String> dateLabels;

    public WeightTrendXAxisFormatter(List<String> dateLabels) {
        this.dateLabels = dateLabels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label

        if (value < 0 || value >= dateLabels.size()) {
            return "";
        } else {
            return dateLabels.get((int) value);
        }
    }

}
