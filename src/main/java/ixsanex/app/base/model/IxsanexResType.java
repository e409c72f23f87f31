/*
 * Gson model pairing a "latestUpdate" long with a "locale" string, both marked @Expose for Gson
 * setups that skip unannotated fields.
 */
package ixsanex.app.base.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IxsanexResType {
    @SerializedName("latestUpdate")
    @Expose
    private long latestUpdate;

    @SerializedName("locale")
    @Expose
    private String locale;

    public long getLatestUpdate() {
        return latestUpdate;
    }

    public void setLatestUpdate(long latestUpdate) {
        this.latestUpdate = latestUpdate;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

}
