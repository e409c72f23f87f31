// Stand-in for MPAndroidChart's Legend (library not served): when enabled, the chart draws one
// colour square and label per data set below its content.
package com.github.mikephil.charting.components;

/**
 * Adds nothing here; the library's Legend adds entries, form shapes, alignment and layout
 * settings.
 */
public class Legend extends ComponentBase {
}
