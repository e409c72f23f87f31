/*
 * Gson model of a prediction reply; data is plain text rather than a JSON object, so the level is
 * found by reading that string. A missing "success" reads as false.
 */
package sg.drasanor.bgmsdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the prediction call: whether it succeeded, and the result text, which names the level
 * ("high", "normal" or "low").
 */
public class MeasureRes {

    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("data")
    @Expose
    private String data;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
