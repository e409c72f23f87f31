/*
 * Plain model without Gson annotations, covering the fields UserReq sends plus the id. Gender is
 * an enum here, where UserReq carries text. id, age and hasDiabetes are primitives that default to
 * 0, 0 and false.
 */
package sg.drasanor.bgmsdk.models;

import sg.drasanor.bgmsdk.Gender;

/**
 * A BGM user profile. An id of 0 means the user is not registered yet; an age of 0 and a null
 * height, weight or skin colour mean unset and are left out of the request.
 */
public class User {

    private int id;
    private int age;
    /**
     * May be null on a new User; nothing here sets a default.
     */
    private Gender gender;
    /**
     * A primitive, so a new User counts as not diabetic rather than unknown.
     */
    private boolean hasDiabetes;
    private Integer height;
    private Double weight;
    private Integer skinColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public boolean getHasDiabetes() {
        return hasDiabetes;
    }

    public void setHasDiabetes(boolean hasDiabetes) {
        this.hasDiabetes = hasDiabetes;
    }

    /** Height in centimetres. */
    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /** Weight in kilograms. */
    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getSkinColor() {
        return skinColor;
    }

    public void setSkinColor(Integer skinColor) {
        this.skinColor = skinColor;
    }
}
