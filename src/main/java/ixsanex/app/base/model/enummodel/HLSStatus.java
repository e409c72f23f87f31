/*
 * Gson maps the JSON values "0" to "3" to ACTIVE, PENDING, SUSPEND and DEACTIVATE.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum HLSStatus
{
    @SerializedName("0") ACTIVE,
    @SerializedName("1") PENDING,
    @SerializedName("2") SUSPEND,
    @SerializedName("3") DEACTIVATE;
}
