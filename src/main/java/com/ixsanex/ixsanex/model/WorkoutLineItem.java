/*
 * Mutable value that is filled in two stages: the workout's start and length are set first, then
 * WorkoutLineConverter fills the slot and pixel fields from them.
 */
package com.ixsanex.ixsanex.model;

/**
 * A workout bar drawn under the all-day heart-rate chart. date is the start (epoch milliseconds
 * or "yyyy-MM-dd'T'HH:mm:ss..."), duration is in seconds, startPoint and endPoint are five-minute
 * slots of the day, and margin and workoutValue are the bar's left edge and width in pixels once
 * WorkoutLineConverter has placed it on the chart.
 */
public class WorkoutLineItem {

    private String date;
    private int duration;
    /**
     * Five-minute slots give 288 per day; a workout starting at 09:30 sits at slot 114.
     */
    private int startPoint;
    private int endPoint;
    /**
     * margin and workoutValue stay 0 until the converter has run, so a bar drawn before then has
     * no width.
     */
    private int margin;
    private int workoutValue;

    public WorkoutLineItem() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(int startPoint) {
        this.startPoint = startPoint;
    }

    public int getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(int endPoint) {
        this.endPoint = endPoint;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getWorkoutValue() {
        return workoutValue;
    }

    public void setWorkoutValue(int workoutValue) {
        this.workoutValue = workoutValue;
    }
}
