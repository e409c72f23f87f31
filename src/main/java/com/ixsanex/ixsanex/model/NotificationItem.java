/*
 * Mutable settings record with getters and setters only. enabled stays an int rather than a
 * boolean, so callers compare it with 1.
 */
package com.ixsanex.ixsanex.model;

/**
 * One notification setting in a login reply: which kind (NotificationType ordinal plus one, as
 * NotificationData keeps it), its name, and whether it is forwarded to the tracker (1) or not (0).
 */
public class NotificationItem {

    /**
     * With the plus-one rule, localID 1 stands for NotificationType ordinal 0.
     */
    private int localID;
    private String name;
    private int enabled;

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
