/*
 * Holds one app version as a Gson-mapped bean that also carries the DeviceData fields it extends,
 * with the release notes in a nested holder. status stays boxed, so a reply that omits it leaves
 * null, which getStatus turns into Latest's ordinal. The platform field accepts two JSON
 * spellings, and the VersionStatus constant order defines what each status number means.
 */
package ixsanex.app.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * An app release as getUpdates reports it. The request sends the installed version under
 * appVersion.current (name, code, platform); the reply gives the status of that version and the
 * latest release with its release notes. status holds a VersionStatus ordinal.
 */
public class AppVersion extends DeviceData {

    /**
     * Latest: nothing newer exists. UpdateAvailable: a newer release exists and updating is
     * optional. UpdateRequired: this version is no longer supported and the app must be updated.
     */
    public enum VersionStatus {
        /**
         * Declaration order fixes the ordinals that status carries: Latest 0, UpdateAvailable 1,
         * UpdateRequired 2. Inserting or reordering constants changes the meaning of every status
         * number.
         */
        Latest,
        UpdateAvailable,
        UpdateRequired
    }

    private String versionName;
    private String versionCode;
    /**
     * Gson accepts either "oSPlatform" or "osPlatform" when reading, but always writes
     * "oSPlatform".
     */
    @SerializedName(value = "oSPlatform", alternate = {"osPlatform"})
    private String oSPlatform;
    /**
     * Stays null until it is set or parsed; getStatus maps null to 0.
     */
    private Integer status;
    private VersionContent versionContent;

    public AppVersion() {
    }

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

    /**
     * A reply without a status counts as the latest version.
     */
    public int getStatus() {
        // A present value passes through unchanged, so 2 is returned as 2, which is
        // UpdateRequired's ordinal; a number outside 0 to 2 is passed on as well.
        return status == null ? VersionStatus.Latest.ordinal() : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public VersionContent getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(VersionContent versionContent) {
        this.versionContent = versionContent;
    }

    /**
     * Release notes of a version in English and Chinese.
     */
    public static class VersionContent {
        private String contentEN;
        private String contentZH;

        public String getContentEN() {
            return contentEN;
        }

        public void setContentEN(String contentEN) {
            this.contentEN = contentEN;
        }

        public String getContentZH() {
            return contentZH;
        }

        public void setContentZH(String contentZH) {
            this.contentZH = contentZH;
        }
    }
}
