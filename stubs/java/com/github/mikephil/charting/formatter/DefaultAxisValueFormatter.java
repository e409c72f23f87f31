// Stand-in for MPAndroidChart's DefaultAxisValueFormatter (library not served): the labels an axis
// shows when the app sets no formatter (whole numbers plainly, others with one decimal).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

public class DefaultAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The library groups thousands through a DecimalFormat; here 1500 gives "1500" and 2.46
        // gives "2.5".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
