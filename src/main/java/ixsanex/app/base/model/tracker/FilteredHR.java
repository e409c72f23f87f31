/*
 * Plain holder for a filtered heart-rate summary of one workout: an ID, durations for warm-up,
 * relax, fat-burn, cardio and intense, a maximum duration, the peak and user-maximum heart rate, a
 * product code, and the samples as strings. Unlike the Parcelable tracker models, it has only the
 * default constructor and no parcel ordering rules.
 */
package ixsanex.app.base.model.tracker;

import java.util.List;

public class FilteredHR {
    /**
     * The counters are primitive ints, so an unset value reads as 0 rather than null, unlike the
     * boxed Integers in the Parcelable models.
     */
    private int workoutID;
    private int warmUpDuration;
    private int relaxDuration;
    private int fatBurnDuration;
    private int cardioDuration;
    private int intenseDuration;
    private int maxDuration;
    private int maxHR;
    /**
     * Samples are kept as strings, not numbers, so callers must parse them before doing any
     * arithmetic on them.
     */
    private List<String> heartRate;
    private String productCode;
    private int userMaxHR;

    public int getWorkoutID() {
        return workoutID;
    }

    public void setWorkoutID(int workoutID) {
        this.workoutID = workoutID;
    }

    public List<String> getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(List<String> heartRate) {
        this.heartRate = heartRate;
    }

    public int getRelaxDuration() {
        return relaxDuration;
    }

    public void setRelaxDuration(int relaxDuration) {
        this.relaxDuration = relaxDuration;
    }

    public int getWarmUpDuration() {
        return warmUpDuration;
    }

    public void setWarmUpDuration(int warmUpDuration) {
        this.warmUpDuration = warmUpDuration;
    }

    public int getFatBurnDuration() {
        return fatBurnDuration;
    }

    public void setFatBurnDuration(int fatBurnDuration) {
        this.fatBurnDuration = fatBurnDuration;
    }

    public int getCardioDuration() {
        return cardioDuration;
    }

    public void setCardioDuration(int cardioDuration) {
        this.cardioDuration = cardioDuration;
    }

    public int getIntenseDuration() {
        return intenseDuration;
    }

    public void setIntenseDuration(int intenseDuration) {
        this.intenseDuration = intenseDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    public void setUserMaxHR(int userMaxHR) {
        this.userMaxHR = userMaxHR;
    }

    public int getUserMaxHR() {
        return userMaxHR;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
