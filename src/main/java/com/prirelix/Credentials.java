/*
 * Holds sign-in data: the app ID sent with every service call, and the app signature sent only in
 * the sign-in request. It also keeps a deprecated key and request time, from which
 * BGMImpl.setCredentials derives its key field. Each constructor fills only its own pair and
 * leaves the other fields null.
 */
package com.prirelix;

import java.util.Date;

public class Credentials {


    @Deprecated
    private String key;

    @Deprecated
    private Date requestTime;

    private String appID;
    private String appSignature;

    @Deprecated
    public Credentials(String key) {
        this.key = key;
    }

    public Credentials(String appID, String appSignature) {
        this.appID = appID;
        this.appSignature = appSignature;
    }

    @Deprecated
    public String getKey() {
        return key;
    }

    @Deprecated
    public void setKey(String key) {
        this.key = key;
    }

    @Deprecated
    public Date getRequestTime() {
        return requestTime;
    }

    @Deprecated
    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }
}
