/*
 * Mutable value for one bar slot, built with the empty constructor and filled through its setters.
 */
package com.ixsanex.ixsanex.model;

/**
 * One slot of the sleep summary bar. colorType -1 is an empty slot, 0 a session that ended before
 * midnight of the page date and 1 one that ended after it; index is the position of the session
 * in the day's sleep list (-1 for an empty slot) and duration its length in minutes.
 */
public class SleepSummary {

    /**
     * A new instance starts with colorType 0 and index 0, which reads as a real session at
     * position 0. An empty slot therefore needs both set to -1 explicitly.
     */
    private int colorType;
    private int duration;
    private int index;

    public SleepSummary() {
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
