/*
 * Gson maps "1" and "2" to these constants. No constant has the value "0".
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum ChallengeType
{
    @SerializedName("1") CHALLENGE,
    @SerializedName("2") CAMPAIGN_CHALLENGE
}
