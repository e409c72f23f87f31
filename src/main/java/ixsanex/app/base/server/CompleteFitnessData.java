/*
 * Holds a list of heart-rate samples behind a getter and setter that store and return the list
 * reference as given.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.tracker.HeartRateData;

import java.util.List;

public class CompleteFitnessData {
    private List<HeartRateData> heartRateDataList;

    public List<HeartRateData> getHeartRateDataList() {
        return heartRateDataList;
    }

    public void setHeartRateDataList(List<HeartRateData> heartRateDataList) {
        this.heartRateDataList = heartRateDataList;
    }
}
