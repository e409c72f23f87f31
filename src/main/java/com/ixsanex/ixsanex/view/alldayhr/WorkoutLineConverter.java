/*
 * Turns each workout's start and end X values into an on-screen left margin and width in pixels.
 * It uses the chart's left-axis transformer and writes the results back into the same items,
 * returning the same list. The pixels come from the chart's current transformer, so they shift
 * whenever the chart's size or zoom changes.
 */
package com.ixsanex.ixsanex.view.alldayhr;

import com.ixsanex.ixsanex.model.WorkoutLineItem;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.List;

public class WorkoutLineConverter {

    /***
     * Convert time points based on mpchart value positon
     * @param maxTimeRange the maximum time range of the chart
     * @param chart the linechart (hr) graph
     * @param workoutLineItemList workout item list to be converted
     * @return converted list
     */
    public static List<WorkoutLineItem> convertWorkoutLineToPoint(int maxTimeRange, LineChart chart, List<WorkoutLineItem> workoutLineItemList){
        for (int i = 0; i < workoutLineItemList.size(); i++) {

            WorkoutLineItem item = workoutLineItemList.get(i);

            // The right edge is pushed 4 units further unless the start is exactly 4 or lies
            // within 2 of maxTimeRange. With maxTimeRange 280, start 100 and end 120, the edge
            // sits at 124; a start of 279 gives 280-279 = 1 < 2, so nothing is added.
            int additional = 0;

            if (item.getStartPoint() - 4 == 0){
                additional = 0;
            }else if(maxTimeRange - item.getStartPoint()  < 2){
                additional = 0;
            }else{
                additional= 4;
            }

            MPPointD lline = null;
            MPPointD rline = null;
            lline = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(item.getStartPoint(), 0);

            // An end at or past maxTimeRange is clamped to it before the extra is added.
            if (item.getEndPoint() < maxTimeRange) {
                rline = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(item.getEndPoint()+additional, 0);
            }else{

                rline = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(maxTimeRange+additional, 0);
            }

            // The width is the rounded-up pixel distance between the edges, and the margin is the
            // rounded-up left pixel.
            int width = (int) Math.ceil(rline.x - lline.x);

            int margin = (int) Math.ceil(lline.x);

            // A negative width becomes 1; a width of 0 is left as is.
            if(width < 0){
                width = 1;
            }

            item.setWorkoutValue(width);
            item.setMargin(margin);

        }

        return  workoutLineItemList;
    }

}
