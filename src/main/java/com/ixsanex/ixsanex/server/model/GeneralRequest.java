/*
 * Carries the parameters of one request: a device kind, an action, two token strings and a start
 * and end date as text, each held in a mutable field with a getter and setter.
 */
package com.ixsanex.ixsanex.server.model;

public class GeneralRequest {

    /**
     * The enum order fixes ordinal values, Tracker at 0 and Scale at 1, so reordering the
     * constants changes what ordinal() returns for each.
     */
    public enum DeviceType {
        Tracker,
        Scale
    }

    /**
     * Only one action constant exists, so any non-null action is getPairedDevices.
     */
    public enum Action {
        getPairedDevices
    }

    /**
     * Both enum fields are null until set, and a switch on a null enum throws
     * NullPointerException, so readers must check for null first.
     */
    private DeviceType deviceType;
    private String sessionToken;
    private String userStepsTrackerToken;
    private Action action;

    /**
     * The dates are plain strings; nothing here parses them or checks that the start comes before
     * the end.
     */
    private String startDate;
    private String endDate;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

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

    public String getUserStepsTrackerToken() {
        return userStepsTrackerToken;
    }

    public void setUserStepsTrackerToken(String userStepsTrackerToken) {
        this.userStepsTrackerToken = userStepsTrackerToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
