/*
 * Mutable record filled through its setters and read back through its getters. It does no checks
 * or conversions, so values arrive exactly as they were set.
 */
package com.ixsanex.ixsanex.model;

/**
 * One day of fitness data in a login reply (fitnessDataSyncs): steps, calories, active minutes,
 * distance in km and sleep minutes for the date.
 */
public class IxsanexStride2Item {

    /**
     * date and timeZone are kept as the server's text and are not parsed here.
     */
    private String date;
    private int steps;
    private int calories;
    private int activeTime;
    /**
     * distance is the only fractional value. The int fields default to 0 when never set, which
     * cannot be told apart from a real zero.
     */
    private float distance;
    private int sleepTime;
    private String timeZone;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
