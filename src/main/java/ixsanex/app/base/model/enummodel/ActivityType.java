/*
 * Lists challenge activity goals. Gson maps the JSON values "0" to "5" onto them through
 * SerializedName, not through their declaration order.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ActivityType
{
    @SerializedName("0") HitStepsTargetMultipleTimes,
    @SerializedName("1") HighestSteps,
    @SerializedName("2") HighestAverageDailySteps,
    @SerializedName("3") HitAverageDailyStepsMultipleTimes,
    @SerializedName("4") HitAverageDailyIntensityMultipleTimes,
    @SerializedName("5") HitIntensityTargetMultipleTimes
}
