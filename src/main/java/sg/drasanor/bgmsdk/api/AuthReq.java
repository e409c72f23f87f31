/*
 * Holds the single appSignature value that Gson writes under the JSON key appSignature as the
 * request body of the session authentication call.
 */
package sg.drasanor.bgmsdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthReq {

    @SerializedName("appSignature")
    @Expose
    private String appSignature;

    public String getAppSignature() {
        return appSignature;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

}
