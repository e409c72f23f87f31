/*
 * Gson maps the JSON values "0" to "3" to LOCATION, TIME, STEP and TROPHY.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum PictureType
{
    @SerializedName("0") LOCATION,
    @SerializedName("1") TIME,
    @SerializedName("2") STEP,
    @SerializedName("3") TROPHY
}
