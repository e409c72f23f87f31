/*
 * Gson model of an error body; whichever of errors, error or data the server filled is non-null,
 * and the others stay null. success has a getter but no setter, and it reads as false when absent.
 */
package sg.drasanor.bgmsdk.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of any call: a list of validation errors, or a named error code (an ErrorConsts
 * name), or a data object whose "error" holds the message.
 */
public class ErrorRes {

    @SerializedName("success")
    @Expose
    private boolean success;

    /**
     * Entries stay raw JsonElement, so each may be a string or an object, and the reader decides
     * how to show it.
     */
    @SerializedName("errors")
    @Expose
    private List<JsonElement> errors;

    @SerializedName("error")
    @Expose
    private String error;

    @SerializedName("data")
    @Expose
    private JsonObject data;

    public boolean getSuccess() {
        return success;
    }

    public List<JsonElement> getErrors() {
        return errors;
    }

    public void setErrors(List<JsonElement> errors) {
        this.errors = errors;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
