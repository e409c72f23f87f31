// Stand-in for MPAndroidChart's IBarDataSet (library not served): what a bar chart reads from a
// bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    boolean isStacked();

    int getStackSize();

    String[] getStackLabels();

    int getHighLightAlpha();
}
