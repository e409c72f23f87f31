/*
 * Labels the y-axis of a chart. Only exact tick values get text: 5 gives "Normal", 10 gives
 * "High", and any other value, even 4.99, gives an empty string.
 */
package com.ixsanex.ixsanex.view.bgm;

import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class BGMYAxisFormatter implements IAxisValueFormatter{
    private List<String> bgmValue;

    @Override
    public String getFormattedValue(float yValue, AxisBase axisBase) {

        // Logs every value the chart asks to format.
        Logger.info(BGMYAxisFormatter.class,"y value: "+yValue);

        if(yValue == 5) {
            return "Normal";
        }

        else  if(yValue == 10) {
            return "High";
        }

        return "";
    }
}
