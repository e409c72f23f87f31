/*
 * Gson maps the JSON values "0" and "1" to Normal and Corporate.
 */
package ixsanex.app.base.model.enummodel;

import com.google.gson.annotations.SerializedName;

public enum AccountType
{
    @SerializedName("0") Normal,
    @SerializedName("1") Corporate
}
