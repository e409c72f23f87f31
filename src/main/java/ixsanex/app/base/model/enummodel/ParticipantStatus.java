/*
 * IndividualChallengeProgress parcels these constants by ordinal, so reordering them changes what
 * existing parcels decode to.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ParticipantStatus
{
    @SerializedName("0") AVAILABLE,
    @SerializedName("1") ACTIVE,
    @SerializedName("2") WITHDRAWN
}
