package ixsanex.app.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a resource payload; the list is null when "ixsanexResources" is absent.
 */
public class IxsanexResourcePayLoadData {

    @SerializedName("latestUpdate")
    private long lastUpdate;

    @SerializedName("ixsanexResources")
    private List<IxsanexResourceData> mIxsanexResourceData;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public List<IxsanexResourceData> getmIxsanexResourceData() {
        return mIxsanexResourceData;
    }
}
