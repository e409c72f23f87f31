/*
 * Holds one user's profile, measurements, goals, two sleep windows and app settings as plain
 * mutable fields, with a getter and a setter for every field. No method computes, converts or
 * validates anything: each getter returns the field as stored and each setter overwrites it.
 * Numbers and their unit strings sit in separate fields, and dates, times and timestamps are kept
 * as text.
 */
package com.ixsanex.ixsanex.server.model;

/**
 * No constructor is declared, so the default no-argument constructor applies and every field
 * starts at its Java default. That is null for each String, 0 for each int and 0.0f for each
 * float, so an unset goal reads exactly like a goal set to zero.
 */
public class AppUser {
    /**
     * The identifier is a String, so two users must be compared with equals rather than ==.
     */
    private String userID;
    private String email;
    private String userName;
    private String gender;
    /**
     * The birth date is kept as text exactly as set; nothing here parses it, so a malformed value
     * passes through unchanged.
     */
    private String birthDate;
    /**
     * Each measurement value only has meaning together with its unit string in the next field. The
     * setters never convert, so calling setHeightUnit alone leaves a stored 170 unchanged while
     * its meaning changes.
     */
    private float currentHeight;
    private String heightUnit;
    private float currentWeight;
    private String weightUnit;
    /**
     * Stored as a bare int with no range check; any value, including a negative one, is kept.
     */
    private int activityLevel;
    private String preferredLanguage;
    private int timeFormat;
    private int status;
    private String profilePicture;
    /**
     * The goals are floats, which hold about seven significant digits. A steps goal of 16777217 is
     * stored and returned as 16777216, because that is the nearest float.
     */
    private float stepsGoal;
    private float burntCaloriesGoal;
    private float distanceGoal;
    private float weightGoal;
    private float activeMinutesGoal;
    private float sleepTimeGoal;
    private int maxDetectionDistance;
    private String preferredLengthUnit;
    private String preferredWeightUnit;
    /**
     * The stride length is an int beside its own unit string, so a fractional stride such as 72.5
     * cannot be held and must be rounded by the caller first.
     */
    private int strideDistance;
    private String strideDistanceUnit;
    /**
     * Each sleep window is an int flag plus start and end strings, and nothing here ties them
     * together. A window can carry times while its flag is 0, and the end is never checked against
     * the start.
     */
    private int sleepTime1Enabled;
    private String sleepTime1Start;
    private String sleepTime1End;
    private int sleepTime2Enabled;
    private String sleepTime2Start;
    private String sleepTime2End;

    /**
     * The time zone, country and automatic-time-zone flag are independent fields; changing the
     * flag does not update timeZone, or the reverse.
     */
    private String timeZone;
    private String country;
    private int automaticTimeZone;

    /**
     * These int fields default to 0 until set, and no value range is enforced on them.
     */
    private int selectedDevice;
    private int subscribeNewsletter;
    private int notificationEnabled;
    /**
     * Neither timestamp is maintained automatically: no setter touches updatedAt, so it changes
     * only when setUpdatedAt is called.
     */
    private String createdAt;
    private String updatedAt;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getSubscribeNewsletter() {
        return subscribeNewsletter;
    }

    public void setSubscribeNewsletter(int subscribeNewsletter) {
        this.subscribeNewsletter = subscribeNewsletter;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    public void setCurrentHeight(float currentHeight) {
        this.currentHeight = currentHeight;
    }

    public String getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(String heightUnit) {
        this.heightUnit = heightUnit;
    }

    public float getCurrentWeight() {
        return currentWeight;
    }

    public void setCurrentWeight(float currentWeight) {
        this.currentWeight = currentWeight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getActivityLevel() {
        return activityLevel;
    }

    public void setActivityLevel(int activityLevel) {
        this.activityLevel = activityLevel;
    }

    public int getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(int selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public float getStepsGoal() {
        return stepsGoal;
    }

    public void setStepsGoal(float stepsGoal) {
        this.stepsGoal = stepsGoal;
    }

    public float getBurntCaloriesGoal() {
        return burntCaloriesGoal;
    }

    public void setBurntCaloriesGoal(float burntCaloriesGoal) {
        this.burntCaloriesGoal = burntCaloriesGoal;
    }

    public float getDistanceGoal() {
        return distanceGoal;
    }

    public void setDistanceGoal(float distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public float getWeightGoal() {
        return weightGoal;
    }

    public void setWeightGoal(float weightGoal) {
        this.weightGoal = weightGoal;
    }

    public float getActiveMinutesGoal() {
        return activeMinutesGoal;
    }

    public void setActiveMinutesGoal(float activeMinutesGoal) {
        this.activeMinutesGoal = activeMinutesGoal;
    }

    public float getSleepTimeGoal() {
        return sleepTimeGoal;
    }

    public void setSleepTimeGoal(float sleepTimeGoal) {
        this.sleepTimeGoal = sleepTimeGoal;
    }

    public int getMaxDetectionDistance() {
        return maxDetectionDistance;
    }

    public void setMaxDetectionDistance(int maxDetectionDistance) {
        this.maxDetectionDistance = maxDetectionDistance;
    }

    public int getAutomaticTimeZone() {
        return automaticTimeZone;
    }

    public void setAutomaticTimeZone(int automaticTimeZone) {
        this.automaticTimeZone = automaticTimeZone;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getPreferredLengthUnit() {
        return preferredLengthUnit;
    }

    public void setPreferredLengthUnit(String preferredLengthUnit) {
        this.preferredLengthUnit = preferredLengthUnit;
    }

    public String getPreferredWeightUnit() {
        return preferredWeightUnit;
    }

    public void setPreferredWeightUnit(String preferredWeightUnit) {
        this.preferredWeightUnit = preferredWeightUnit;
    }

    public int getStrideDistance() {
        return strideDistance;
    }

    public void setStrideDistance(int strideDistance) {
        this.strideDistance = strideDistance;
    }

    public String getStrideDistanceUnit() {
        return strideDistanceUnit;
    }

    public void setStrideDistanceUnit(String strideDistanceUnit) {
        this.strideDistanceUnit = strideDistanceUnit;
    }

    public int getNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(int notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }


    public int getSleepTime1Enabled() {
        return sleepTime1Enabled;
    }

    public void setSleepTime1Enabled(int sleepTime1Enabled) {
        this.sleepTime1Enabled = sleepTime1Enabled;
    }

    public String getSleepTime1Start() {
        return sleepTime1Start;
    }

    public void setSleepTime1Start(String sleepTime1Start) {
        this.sleepTime1Start = sleepTime1Start;
    }

    public String getSleepTime1End() {
        return sleepTime1End;
    }

    public void setSleepTime1End(String sleepTime1End) {
        this.sleepTime1End = sleepTime1End;
    }

    public int getSleepTime2Enabled() {
        return sleepTime2Enabled;
    }

    public void setSleepTime2Enabled(int sleepTime2Enabled) {
        this.sleepTime2Enabled = sleepTime2Enabled;
    }

    public String getSleepTime2Start() {
        return sleepTime2Start;
    }

    public void setSleepTime2Start(String sleepTime2Start) {
        this.sleepTime2Start = sleepTime2Start;
    }

    public String getSleepTime2End() {
        return sleepTime2End;
    }

    public void setSleepTime2End(String sleepTime2End) {
        this.sleepTime2End = sleepTime2End;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
