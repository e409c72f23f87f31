/*
 * Gson maps the JSON values "0" and "1" to NORMAL and HIGH.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum BgmStatus
{
    @SerializedName("0") NORMAL,
    @SerializedName("1") HIGH
}
