package sg.drasanor.bgmsdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Measurement body; JSON names differ from field names, so renaming a SerializedName value changes
 * the wire format.
 */
public class MeasureReq {

    @SerializedName("wearable_model_no")
    @Expose
    private String modelNo;

    /**
     * Boxed so an unset id stays null rather than sending zero.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * Serialized under the plural key "values" though the field is singular.
     */
    @SerializedName("values")
    @Expose
    private Value value;

    /**
     * No args constructor for use in serialization
     */
    public MeasureReq() {
    }

    /**
     * @return The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId The user_id
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @return The values
     */
    public Value getValue() {
        return value;
    }

    /**
     * @param value The values
     */
    public void setValue(Value value) {
        this.value = value;
    }

    public String getModelNo() {
        return modelNo;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }
}
