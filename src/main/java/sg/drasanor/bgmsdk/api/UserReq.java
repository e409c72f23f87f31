/*
 * Gson body for the register and update calls, filled through setters. Every field is boxed, so a
 * field left unset differs from 0 or false. Because hasDiabetes is a Boolean, false can be sent as
 * an answer, while null means no answer was given.
 */
package sg.drasanor.bgmsdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the user register and update calls. Boxed fields stay null when unset, and Gson leaves
 * null fields out of the JSON.
 */
public class UserReq {

    @SerializedName("age")
    @Expose
    private Integer age;

    @SerializedName("hasDiabetes")
    @Expose
    private Boolean hasDiabetes;

    @SerializedName("height")
    @Expose
    private Integer height;

    /**
     * An integer code; this class does not check which values it may take.
     */
    @SerializedName("skinColor")
    @Expose
    private Integer skinColor;

    /**
     * A Double, so a weight with a fractional part, such as 72.5, is sent as is, unlike the
     * whole-number height.
     */
    @SerializedName("weight")
    @Expose
    private Double weight;

    /**
     * "male" or "female".
     */
    @SerializedName("gender")
    @Expose
    private String gender;

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Boolean getHasDiabetes() {
        return hasDiabetes;
    }

    public void setHasDiabetes(Boolean hasDiabetes) {
        this.hasDiabetes = hasDiabetes;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getSkinColor() {
        return skinColor;
    }

    public void setSkinColor(Integer skinColor) {
        this.skinColor = skinColor;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
