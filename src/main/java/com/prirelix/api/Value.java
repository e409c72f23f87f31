package com.prirelix.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the hrv readings and the start and end times of the measurement window.
 */
public class Value {
    @SerializedName("hrv")
    @Expose
    private List<Integer> hrv = null;

    @SerializedName("start")
    @Expose
    private long start;

    @SerializedName("end")
    @Expose
    private long end;

    /**
     * Gets the end of Epoch time.
     *
     * @return The end of epoch time.
     */
    public long getEnd() {
        return end;
    }

    /**
     * Sets the end of epoch time.
     *
     * @param end end of epoch time.
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Gets the HRV values.
     *
     * @return The hRV.
     */
    public List<Integer> getHrv() {
        return hrv;
    }

    /**
     * Sets the HRV values.
     *
     * @param hrv the hrv
     */
    public void setHrv(List<Integer> hrv) {
        this.hrv = hrv;
    }

    /**
     * Gets the starting of epoch time.
     *
     * @return start of epoch time.
     */
    public long getStart() {
        return start;
    }

    /**
     * Sets the start of epoch time.
     *
     * @param start - start of epoch time.
     */
    public void setStart(long start) {
        this.start = start;
    }

}
