/*
 * Carries the phone's identity to the server; AuthenticationManager.buildPhoneDevice fills it, and
 * only doRegisterDevice adds the notification token.
 */
package ixsanex.app.base.model;

/**
 * The phone the app runs on, as the server knows it: its ID (Settings.Secure.ANDROID_ID), the push
 * notification token, and the platform and OS release.
 */
public class PhoneDevice {

    private String deviceID;
    /**
     * Null on every request except registerDevice and updateDevice, the only ones that set it.
     */
    private String notificationToken;
    /**
     * Always "Android" when built by buildPhoneDevice, which takes osversion and model from
     * android.os.Build.
     */
    private String osplatform;
    private String osversion;
    /**
     * Build.MODEL of the running phone.
     */
    private String model;

    public PhoneDevice() {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getOsplatform() {
        return osplatform;
    }

    public void setOsplatform(String osplatform) {
        this.osplatform = osplatform;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
