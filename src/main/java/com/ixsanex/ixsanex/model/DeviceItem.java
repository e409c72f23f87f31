/*
 * Holds a tracker device's identity and credentials, and getJSONObject writes seven of these
 * fields. Password, version, status and senseUsers have getters but no setters in this class.
 */
package com.ixsanex.ixsanex.model;

import com.ixsanex.ixsanex.server.model.SenseUser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceItem {
    private String productCode;
    private String trackerName;
    private String firmwareVersion;
    private String macAddress;
    /**
     * Written to getJSONObject output as a plain string under the "password" key.
     */
    private String password;
    private String deviceName;
    private String modelName;
    private String version;
    private int status;
    private String stepsTrackerToken;
    private List<SenseUser> senseUsers;

    public String getStepsTrackerToken() {
        return stepsTrackerToken;
    }

    public void setStepsTrackerToken(String stepsTrackerToken) {
        this.stepsTrackerToken = stepsTrackerToken;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }

    public List<SenseUser> getSenseUsers() {
        return senseUsers;
    }

    /**
     * Writes the token, product code, tracker name, firmware version, MAC address, password and
     * device name; modelName, version, status and senseUsers are left out. The token's key is
     * "stepTrackerToken" while the field is stepsTrackerToken, so renaming one does not rename the
     * other. With org.json, a null field drops its key.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("stepTrackerToken", getStepsTrackerToken());
            json.put("productCode", getProductCode());
            json.put("trackerName", getTrackerName());
            json.put("firmwareVersion", getFirmwareVersion());
            json.put("macAddress", getMacAddress());
            json.put("password", getPassword());
            json.put("deviceName", getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
