/*
 * Holds one saved weighing: owning user and account ids, weight and weight goal, unit strings,
 * product code, body composition values, date strings and an int synched field. Getters and
 * setters move each field, with two accessor pairs under different names from their fields, and
 * two static helpers build a date string in year-month-day form.
 */
package com.ixsanex.ixsanex.model;

public class WeightHistoryItem {

    private int physicalHistoryID;
    private String userID;
    private String accountID;
    private float weight;
    private float weightGoal;
    private String weightUnit;
    private String displayUnit;
    private String productCode;
    private float boneMass;
    private float bodyWater;
    private float bodyFat;
    private float metabolism;
    private float muscleMass;
    /**
     * Kept as a String; formatFitnessDate produces strings in this year-month-day shape.
     */
    private String date;
    private String createdAt;
    private String updatedAt;
    private int synched;

    /**
     * The weight id accessors read and write the physicalHistoryID field.
     */
    public int getWeightID() {
        return physicalHistoryID;
    }

    public void setWeightID(int weightID) {
        this.physicalHistoryID = weightID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeightGoal() {
        return weightGoal;
    }

    public void setWeightGoal(float weightGoal) {
        this.weightGoal = weightGoal;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(String displayUnit) {
        this.displayUnit = displayUnit;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public float getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(float boneMass) {
        this.boneMass = boneMass;
    }

    public float getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(float bodyWater) {
        this.bodyWater = bodyWater;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    /**
     * getBMI and setBMI read and write the metabolism field; no BMI is computed here.
     */
    public float getBMI() {
        return metabolism;
    }

    public void setBMI(float metabolism) {
        this.metabolism = metabolism;
    }

    public float getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(float muscleMass) {
        this.muscleMass = muscleMass;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public int getSynched() {
        return synched;
    }

    public void setSynched(int synched) {
        this.synched = synched;
    }

    /**
     * Example: dayOfMonth 5, month 3, year 123 gives "123-03-05". The year is never padded, and
     * values wider than two digits stay whole, so month 100 appears as "100".
     */
    public static String formatFitnessDate(int dayOfMonth, int month, int year)
    {
        // year-MM-dd, month and day zero-padded to two digits
        return year + "-" + String.format("%02d", month) + "-" + String.format("%02d", dayOfMonth);
    }

    /**
     * Unlike the int overload, nothing is padded: "5", "3", "123" gives "123-3-5", so results from
     * the two overloads only match when the caller passes pre-padded strings. A null part shows up
     * as the text "null".
     */
    public static String formatFitnessDate(String dayOfMonth, String month, String year)
    {
        // year-month-day, parts used as given
        return year + "-" + month + "-" + dayOfMonth;
    }
}
