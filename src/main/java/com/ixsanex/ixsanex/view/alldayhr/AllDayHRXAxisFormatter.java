/*
 * Labels the X axis of an MPAndroidChart chart at just three positions: 0, 140 and 280 map to the
 * first three entries of daily. Every other axis value gets an empty string, so only those ticks
 * carry text.
 */
package com.ixsanex.ixsanex.view.alldayhr;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class AllDayHRXAxisFormatter implements IAxisValueFormatter{

    private List<String> daily;
    private List<Integer> hrList;

    public AllDayHRXAxisFormatter(List<String> daily, List<Integer> hrList) {
        this.daily = daily;
        this.hrList = hrList;
    }

    public AllDayHRXAxisFormatter(List<String> daily) {
        this.daily = daily;
    }

    @Override
    public String getFormattedValue(float originalValue, AxisBase axis) {
        String text = "";

        // Exact float equality, so only axis values of exactly 0, 140 or 280 pick a label. daily
        // must then hold at least three entries.
        if (originalValue == 0) {
            text = daily.get(0);
        }else if (originalValue == 140) {
            text = daily.get(1);
        }else if(originalValue == 280) {
            text = daily.get(2);
        }

        return text;
    }
}
