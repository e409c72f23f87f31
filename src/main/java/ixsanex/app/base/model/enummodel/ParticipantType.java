/*
 * Gson maps the JSON values "0" and "1" to TEAM and INDIVIDUAL.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ParticipantType
{
    @SerializedName("0") TEAM,
    @SerializedName("1") INDIVIDUAL
}
