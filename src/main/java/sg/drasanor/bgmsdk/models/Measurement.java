/*
 * Mutable holder for one measurement: the user, start and end Dates, the raw PPG sample list and
 * the device identification. Each of the two constructors sets only one way of naming the device.
 * The deprecated one sets the integer prediction model and leaves hardwareModel null, and the
 * current one sets the hardware model string and leaves predictionModel at 0.
 */
package sg.drasanor.bgmsdk.models;

import java.util.Date;
import java.util.List;

public class Measurement {

    private User user;
    private Date startDate;
    private Date endDate;
    /**
     * Stored by reference, so changes the caller makes to the list after construction are visible
     * here.
     */
    private List<Integer> ppgData;
    @Deprecated
    private int predictionModel;
    private String hardwareModel;

    @Deprecated
    public Measurement(User user, Date startDate, Date endDate, List<Integer> ppgData, int predictionModel) {
        this.user = user;
        this.startDate = startDate;
        this.endDate = endDate;
        this.ppgData = ppgData;
        this.predictionModel = predictionModel;
    }

    public Measurement(User user, Date startDate, Date endDate, List<Integer> ppgData, String hardwareModel) {
        this.user = user;
        this.startDate = startDate;
        this.endDate = endDate;
        this.ppgData = ppgData;
        this.hardwareModel = hardwareModel;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Integer> getPpgData() {
        return ppgData;
    }

    public void setPpgData(List<Integer> ppgData) {
        this.ppgData = ppgData;
    }

    @Deprecated
    public int getPredictionModel() {
        return predictionModel;
    }

    @Deprecated
    public void setPredictionModel(int predictionModel) {
        this.predictionModel = predictionModel;
    }

    /**
     * Returns null for an object built with the deprecated constructor unless setHardwareModel was
     * called afterwards.
     */
    public String getHardwareModel() {
        return hardwareModel;
    }

    public void setHardwareModel(String hardwareModel) {
        this.hardwareModel = hardwareModel;
    }
}
