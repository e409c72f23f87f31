/*
 * Plain data holder, filled field by field through its setters and read by screens through its
 * getters. No field is checked or converted, so the two dates stay as the text the server sent.
 */
package com.ixsanex.ixsanex.model;

/**
 * One announcement in a login reply: its text, how it is shown, and the period it is active.
 */
public class AnnouncementItem {

    private String announcement;
    /**
     * Kept as the raw number from the reply; its meaning is decided where it is read.
     */
    private int showMode;
    private String activeStartDate;
    private String activeEndDate;

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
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
}
