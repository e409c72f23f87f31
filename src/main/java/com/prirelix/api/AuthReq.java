package com.prirelix.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for the session request; only the app signature goes in the body.
 */
public class AuthReq {
    @SerializedName("appSignature")
    @Expose
    private String appSignature;

    /**
     * Get the app signature.
     *
     * @return The app signature.
     */
    public String getAppSignature() {
        return appSignature;
    }

    /**
     * Set the app signature.
     *
     * @param  appSignature - app signature.
     */
    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }
}
