/*
 * Holds the app ID and app signature that identify the app to the server, along with the key and
 * request time of an older, deprecated scheme.
 */
package sg.drasanor.bgmsdk;

import java.util.Date;

/**
 * Credentials defines the key to start a BGM session.
 */
public class Credentials {
    /**
     * Leaves app ID and signature null, so only the deprecated key scheme has values.
     */
    @Deprecated
    public Credentials(String key) {
        this.key = key;
    }

    /**
     * BGMImpl sends the app ID with every call, but the signature only in the authentication
     * request.
     */
    public Credentials(String appID, String appSignature) {
        this.appID = appID;
        this.appSignature = appSignature;
    }

    @Deprecated
    private String key;

    @Deprecated
    private Date requestTime;

    private String appID;

    private String appSignature;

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
