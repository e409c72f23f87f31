/*
 * Gson writes and reads these modes as the strings "0", "1", "2".
 */
package ixsanex.app.base.model;

import com.google.gson.annotations.SerializedName;

public enum DeviceMode {
    @SerializedName("0")
    Activity,
    @SerializedName("1")
    Workout,
    @SerializedName("2")
    Sleep
}
