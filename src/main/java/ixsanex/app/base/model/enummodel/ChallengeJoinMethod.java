/*
 * Gson maps the JSON values "0" and "1" to OPEN and SELECTION.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ChallengeJoinMethod
{
    @SerializedName("0") OPEN,
    @SerializedName("1") SELECTION
}
