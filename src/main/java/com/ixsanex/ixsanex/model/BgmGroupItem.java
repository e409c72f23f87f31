package com.ixsanex.ixsanex.model;

/**
 * One bar of the monthly or yearly fasting BGM chart: the date ("yyyy-MM-dd") it stands for, its
 * period (the 1-based day slot in the month view, the year in the year view), the number of high
 * and normal readings, and the month name shown under it in the year view (null otherwise).
 */
public class BgmGroupItem {

    private String date;
    private int period;
    private Integer totalHigh;
    private Integer totalNormal;
    private String month;

    public BgmGroupItem(String date, int period, Integer totalHigh, Integer totalNormal, String month) {
        this.date = date;
        this.period = period;
        this.totalHigh = totalHigh;
        this.totalNormal = totalNormal;
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public int getPeriod() {
        return period;
    }

    public Integer getTotalHigh() {
        return totalHigh;
    }

    public Integer getTotalNormal() {
        return totalNormal;
    }

    public String getMonth() {
        return month;
    }
}
