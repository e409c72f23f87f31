/*
 * Mutable holder that groups a Float x-axis value, an Integer entry count and an Integer range
 * colour, with no validation, so boxed values, including null, are stored and returned exactly as
 * passed.
 */
package com.ixsanex.ixsanex.view.history;

public class TimeData{

    private Float xAxis;
    private Integer entries;
    private Integer rangeColor;

    public TimeData(Float xAxis, Integer entries, Integer rangeColor) {
        this.xAxis = xAxis;
        this.entries = entries;
        this.rangeColor = rangeColor;
    }

    public Float getxAxis() {
        return xAxis;
    }

    public void setxAxis(Float xAxis) {
        this.xAxis = xAxis;
    }

    public Integer getEntries() {
        return entries;
    }

    public void setEntries(Integer entries) {
        this.entries = entries;
    }

    public Integer getRangeColor() {
        return rangeColor;
    }

    public void setRangeColor(Integer range) {
        this.rangeColor = range;
    }
}
