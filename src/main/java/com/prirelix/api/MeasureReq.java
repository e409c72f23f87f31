package com.prirelix.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for an HRV measurement request, with fields named as the API expects.
 */
public class MeasureReq {

    @SerializedName("user_id")
    @Expose
    private Integer userId;

    /**
     * The hrv list and the time range are nested under "values".
     */
    @SerializedName("values")
    @Expose
    private Value value;

    @SerializedName("wearable_model_no")
    @Expose
    private String modelNo;

    /**
     * Get the user ID.
     * @return user id.
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * Set the user id.
     * @param userId - user id.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Get the hrv values.
     * @return hrv values.
     */
    public Value getValue() {
        return value;
    }

    /**
     * Set the hrv values.
     * @param value - hrv values.
     */
    public void setValue(Value value) {
        this.value = value;
    }


    /**
     * Get the wearable model number.
     */
    public String getModelNo() {
        return modelNo;
    }

    /**
     * Set wearable model no.
     * @param modelNo - wearable model no.
     */
    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }
}
