/*
 * Turns chart x-axis positions into labels by using each value as an index into the given list of
 * weekday names.
 */
package com.ixsanex.ixsanex.view.IntensityMins;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class IntensityMinsXAxisFormatter implements IAxisValueFormatter{

    private List<String> weekDays;

    public IntensityMinsXAxisFormatter(List<String> weekDays){
        this.weekDays = weekDays;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // With 7 names, 6.0 gives the last name and 7.0 gives an empty label. A null or empty list
        // also gives an empty label. Fractions truncate, so 2.9 reads index 2.
        if(weekDays == null || weekDays.size()<=0 || value<0 || value>=weekDays.size()){
            return "";
        }else{
            return weekDays.get((int)value);
        }
    }
}
