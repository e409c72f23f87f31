/*
 * Reads daily heart-rate figures (minimum, maximum, average and the record before a given
 * datetime) from AggHeartRateDAO and returns each one cast to int.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.dao.AggHeartRateDAO;

import android.content.Context;

public class MeasureHRResultController {

    private Context context;
    private int heartRate;
    private AggHeartRateDAO aggHeartRateDAO;

    public MeasureHRResultController(Context context) {
        this.context = context;
        aggHeartRateDAO = new AggHeartRateDAO();
    }

    public int getMinHeartRate(){
        return (int) aggHeartRateDAO.getMinHrDailyData();
    }
    public int getMaxHeartRate(){
        return (int) aggHeartRateDAO.getMaxHrDailyData();
    }

    public int getAvgHeartRate(){
        return (int) aggHeartRateDAO.getAvgHrDailyData();
    }

    /**
     * Passes the datetime string through unchanged; its expected format is set by
     * getRHRDailyRecord.
     */
    public int getLastHeartRateBefore(String datetime){
        return (int) aggHeartRateDAO.getRHRDailyRecord(datetime);
    }
}
