/*
 * Gson-mapped, serializable pair of strings, an IV and a key, read from the JSON keys "appIV" and
 * "appKey".
 */
package velnotra.ixsanex.com.cryptowallet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CryptoKey implements Serializable {
    @Expose
    @SerializedName("appIV")
   private String appIV;
    @Expose
    @SerializedName("appKey")
    private String appKey;

    /**
     * The empty constructor lets the object be filled through its setters.
     */
    public CryptoKey() {

    }
    public CryptoKey(String appIV, String appKey) {
        this.appIV = appIV;
        this.appKey = appKey;
    }
    public String getAppIV() {
        return appIV;
    }

    public void setAppIV(String appIV) {
        this.appIV = appIV;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
