/*
 * Mutable holder of three text fields set through setters. versionCode is text too, so ordering
 * two versions needs a parse, such as GeneralUtil.compareVersion does for dotted names.
 */
package com.ixsanex.ixsanex.server.model;

/**
 * An app version in a login reply (appVersion.current / appVersion.latest).
 */
public class Version {

    private String versionName;
    private String versionCode;
    private String oSPlatform;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getoSPlatform() {
        return oSPlatform;
    }

    public void setoSPlatform(String oSPlatform) {
        this.oSPlatform = oSPlatform;
    }
}
