/*
 * Holds one announcement as the server sends it and the app stores it, adding text, show mode,
 * active period, retrieval time, platform lists and a don't-show-again flag to what DeviceData
 * already holds. The class has only fields with getters and setters, so any filtering by date,
 * platform or flag is done by its callers.
 */
package ixsanex.app.base.model;

import java.util.List;

/**
 * An announcement from getUpdates, shown to the member between activeStartDate and activeEndDate.
 * The local ID is the server's announcementID (DeviceData reads that key). os lists the platforms
 * it is meant for (empty means all), excludeAndroid the Android major versions it must skip.
 * noMoreShown is 1 once the user asked not to see it again.
 */
public class AnnouncementData extends DeviceData {

    private String announcement;
    private Integer showMode;
    /**
     * Starts at 0, so an announcement not yet marked is treated as one still to show.
     */
    private Integer noMoreShown = 0;
    private String activeStartDate;
    private String activeEndDate;
    private String retrievedAt;
    /**
     * Platform names as strings; a null list is not the same as an empty one and callers must
     * allow for both.
     */
    private List<String> os;
    private List<String> excludeAndroid;

    public AnnouncementData() {
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public Integer getShowMode() {
        return showMode;
    }

    public void setShowMode(Integer showMode) {
        this.showMode = showMode;
    }

    public Integer getNoMoreShown() {
        return noMoreShown;
    }

    public void setNoMoreShown(Integer noMoreShown) {
        this.noMoreShown = noMoreShown;
    }

    public String getActiveStartDate() {
        return activeStartDate;
    }

    public void setActiveStartDate(String activeStartDate) {
        this.activeStartDate = activeStartDate;
    }

    public String getActiveEndDate() {
        return activeEndDate;
    }

    public void setActiveEndDate(String activeEndDate) {
        this.activeEndDate = activeEndDate;
    }

    public String getRetrievedAt() {
        return retrievedAt;
    }

    public void setRetrievedAt(String retrievedAt) {
        this.retrievedAt = retrievedAt;
    }

    public List<String> getOs() {
        return os;
    }

    public void setOs(List<String> os) {
        this.os = os;
    }

    public List<String> getExcludeAndroid() {
        return excludeAndroid;
    }

    public void setExcludeAndroid(List<String> excludeAndroid) {
        this.excludeAndroid = excludeAndroid;
    }
}
