/*
 * Turns chart x-axis positions into labels according to the menu type given at construction. The
 * week view uses the supplied date strings, the month view shows sparse day numbers, the year view
 * shows one-based numbers, and any other menu type prints the raw float.
 */
package com.ixsanex.ixsanex.view.vo2max;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class Vo2MaxXAxisFormatter implements IAxisValueFormatter {

    private List<String> dateLabels;
    private Vo2MaxController.MenuType menuType;

    public Vo2MaxXAxisFormatter(List<String> dateLabels, Vo2MaxController.MenuType menuType) {
        this.dateLabels = dateLabels;
        this.menuType = menuType;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedStr = "";
        if(menuType == Vo2MaxController.MenuType.week) {
            // A null or empty label list, or a value outside its index range, gives an empty
            // label.
            if (dateLabels == null || dateLabels.size() <= 0 || value < 0.0f || value >= dateLabels.size())
                return formattedStr;

            // The cast truncates, so a value of 2.7 reads index 2.
            formattedStr = dateLabels.get((int) value);
        }
        else if(menuType == Vo2MaxController.MenuType.month){
            int index = (int) value;
            // Only index 0 and every fifth position are labelled, so indices 0, 4 and 9 give "1",
            // "5" and "10", and all others stay empty.
            if((index + 1)%5==0) {
                formattedStr = Integer.toString(index + 1);
            }
            else if(index==0) {
                formattedStr = Integer.toString(index + 1);
            }
        }
        else if(menuType == Vo2MaxController.MenuType.year){
            // Labels are one-based: index 0 gives "1" and index 11 gives "12".
            formattedStr = Integer.toString((int) value + 1);
        }
        else{
            formattedStr = Float.toString(value);
        }

        return formattedStr;
    }
}
