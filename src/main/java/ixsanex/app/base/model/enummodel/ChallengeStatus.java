/*
 * Challenge lifecycle states. Gson maps "0" to SCHEDULED up to "4" to TERMINATED, so DRAFT is "3".
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ChallengeStatus
{
    @SerializedName("0") SCHEDULED,
    @SerializedName("1") IN_PROGRESS,
    @SerializedName("2") COMPLETED,
    @SerializedName("3") DRAFT,
    @SerializedName("4") TERMINATED
}
