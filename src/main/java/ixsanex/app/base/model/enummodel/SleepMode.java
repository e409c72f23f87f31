/*
 * Gson maps the JSON values "0" and "1" to Manual and Auto.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum SleepMode
{
    @SerializedName("0") Manual,
    @SerializedName("1") Auto
}
