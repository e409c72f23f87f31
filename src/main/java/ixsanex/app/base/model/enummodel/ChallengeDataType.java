/*
 * Names the measure a challenge counts. Gson maps "0" to STEPS, on through "4" to INTENSITY.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ChallengeDataType
{
    @SerializedName("0") STEPS,
    @SerializedName("1") DISTANCE,
    @SerializedName("2") ACTIVE_TIME,
    @SerializedName("3") CALORIES,
    @SerializedName("4") INTENSITY
}
