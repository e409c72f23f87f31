/*
 * Gson maps the JSON values "0" and "1" to Daily and Weekly.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum TargetInterval
{
    @SerializedName("0") Daily,
    @SerializedName("1") Weekly
}
