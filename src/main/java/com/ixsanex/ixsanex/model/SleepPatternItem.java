/*
 * Mutable record set through its setters and read through its getters, with no checks; the start
 * and end stay as the received text.
 */
package com.ixsanex.ixsanex.model;

/**
 * One sleep session in a login reply (sleepPatterns): start and end, length in minutes and the
 * raw sleep-quality data the tracker recorded.
 */
public class SleepPatternItem {

    private String startDate;
    private String endDate;
    /**
     * Stored as given; it is not worked out from the start and end here.
     */
    private int duration;
    /**
     * Kept as one opaque string; nothing here parses it.
     */
    private String sleepData;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSleepData() {
        return sleepData;
    }

    public void setSleepData(String sleepData) {
        this.sleepData = sleepData;
    }
}
