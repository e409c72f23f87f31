/*
 * Gson model of the session reply; the token stays inside the raw JsonObject, so callers read it
 * with data.get("sessionToken"). A reply without "success" leaves the primitive field false.
 */
package sg.drasanor.bgmsdk.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the session call: whether it succeeded, and a data object holding "sessionToken".
 */
public class AuthRes {

    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("data")
    @Expose
    private JsonObject data;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
