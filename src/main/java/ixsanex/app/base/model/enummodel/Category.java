/*
 * Seven ranked categories from VeryPoor to Excellent. Gson maps the JSON values "0" to "6" onto
 * them in that order.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum Category
{
    @SerializedName("0") VeryPoor,
    @SerializedName("1") Poor,
    @SerializedName("2") BelowAverage,
    @SerializedName("3") Average,
    @SerializedName("4") Good,
    @SerializedName("5") VeryGood,
    @SerializedName("6") Excellent
}
