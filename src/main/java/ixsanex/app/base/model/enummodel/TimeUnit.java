/*
 * Gson maps the JSON values "0", "1" and "2" to Day, Week and Month.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum TimeUnit
{
    @SerializedName("0") Day,
    @SerializedName("1") Week,
    @SerializedName("2") Month
}
