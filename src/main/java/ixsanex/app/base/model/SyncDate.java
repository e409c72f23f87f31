/*
 * Pairs a LastSyncDate kind with its sync date kept as a string; LasSyncDateDataAdapter replaces
 * Gson's default enum form of type with its ordinal.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.LastSyncDate;

import com.google.gson.annotations.SerializedName;

public class SyncDate {
    @SerializedName("type")
    private LastSyncDate type;

    @SerializedName("syncDate")
    private String syncDate;

    public LastSyncDate getType() {
        return type;
    }

    public void setType(LastSyncDate type) {
        this.type = type;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }
}
