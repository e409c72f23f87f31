/*
 * Wraps a single push-notification id; because it is a boxed Integer, the constructor and setter
 * accept null without any check.
 */
package com.ixsanex.ixsanex.model;

public class PushNotification {

    private Integer pushNotificationID;

    public PushNotification(Integer pushNotificationID) {
        this.pushNotificationID = pushNotificationID;
    }

    public Integer getPushNotificationID() {
        return pushNotificationID;
    }

    public void setPushNotificationID(Integer pushNotificationID) {
        this.pushNotificationID = pushNotificationID;
    }
}
