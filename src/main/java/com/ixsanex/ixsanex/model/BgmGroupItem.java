/*
 * Immutable value for one chart bar, set once by the constructor and then only read by the chart
 * code.
 */
package com.ixsanex.ixsanex.model;

/**
 * One bar of the monthly or yearly fasting BGM chart: the date ("yyyy-MM-dd") it stands for, its
 * index (the 1-based day slot in the month view, the year in the year view), the number of high
 * and normal readings, and the month name shown under it in the year view (null otherwise).
 */
public class BgmGroupItem {

    private String date;
    private int index;
    /**
     * The counts are boxed Integers and may be null. A caller doing arithmetic on them must check
     * first, since unboxing null throws NullPointerException.
     */
    private Integer totalHigh;
    private Integer totalNormal;
    private String monthName;

    public BgmGroupItem(String date, int index, Integer totalHigh, Integer totalNormal, String monthName) {
        this.date = date;
        this.index = index;
        this.totalHigh = totalHigh;
        this.totalNormal = totalNormal;
        this.monthName = monthName;
    }

    public String getDate() {
        return date;
    }

    public int getIndex() {
        return index;
    }

    public Integer getTotalHigh() {
        return totalHigh;
    }

    public Integer getTotalNormal() {
        return totalNormal;
    }

    public String getMonthName() {
        return monthName;
    }
}
