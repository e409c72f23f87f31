package ixsanex.app.base.model;

import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable user profile; the JSON names of weight and height accept both the "current" and plain
 * forms on input.
 */
public class User implements Parcelable {
    public enum UserStatus {
        Active,
        Suspend,
    }

    public enum UserType {
        Empty,
        Ixsanex,
        Manual
    }

    protected UserStatus userStatus;
    protected Integer userNo;
    protected String accountID;
    protected String userName;
    protected String gender;
    protected String birthDate;

    @SerializedName(value = "currentWeight", alternate = "weight")
    protected Float weight;

    @SerializedName(value = "currentHeight", alternate = "height")
    protected Integer height;

    protected Float weightGoal;
    protected Integer activityLevel;
    protected String profilePicture;
    protected String createdAt;
    protected String updatedAt;

    public User() {

    }

    /**
     * Getter for the status
     *
     * @return the status of the user
     */
    public UserStatus getStatus() {
        return userStatus;
    }

    /**
     * Setter for the status
     *
     * @param userStatus the user's status
     */
    public void setStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Getter for the user number
     *
     * @return the user no
     */
    public Integer getUserNo() {
        return userNo;
    }

    /**
     * Setter for the user no
     *
     * @param userNo the user no
     */
    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    /**
     * Getter for the account ID
     *
     * @return the account ID
     */
    public String getAccountID() {
        return accountID;
    }

    /**
     * Setter for the account id
     *
     * @param accountID the account id no
     */
    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    /**
     * Getter for the User name
     *
     * @return the User name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Setter for the user name
     *
     * @param userName the user name
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Getter for the gender
     *
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Setter for the gender
     *
     * @param gender the gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Getter for the birth date
     *
     * @return the birth date
     */
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Setter for the birthday
     *
     * @param birthDate the birth date
     */
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Getter for the weight
     *
     * @return the weight
     */
    public Float getWeight() {
        // Returns 0.0f instead of null when no weight is set, so callers can unbox without a null
        // check.
        return weight == null ? 0.0f : weight;
    }

    /**
     * Setter for the weight
     *
     * @param weight the weight
     */
    public void setWeight(Float weight) {
        this.weight = weight;
    }

    /**
     * Getter for the height
     *
     * @return the height
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * Setter for the height
     *
     * @param height the height
     */
    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * Getter for the weight goal
     *
     * @return the weight goal
     */
    public Float getWeightGoal() {
        return weightGoal;
    }

    /**
     * Setter for the weight goal
     *
     * @param weightGoal the weight Goal
     */
    public void setWeightGoal(Float weightGoal) {
        this.weightGoal = weightGoal;
    }

    /**
     * Getter for the activity level
     *
     * @return the activity level
     */
    public int getActivityLevel() {
        // A missing activity level is replaced with 1 and stored back, so this getter changes the
        // object's state on first read.
        if(activityLevel == null)
            activityLevel = 1;

        return activityLevel;
    }

    /**
     * Setter for the activity level
     *
     * @param activityLevel the activity level
     */
    public void setActivityLevel(int activityLevel) {
        this.activityLevel = activityLevel;
    }

    /**
     * Getter for the profile picture
     *
     * @return the profile picture
     */
    public String getProfilePicture() {
        return profilePicture;
    }

    /**
     * Setter for the profile picture
     *
     * @param profilePicture the profile picture
     */
    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * Getter for the date created
     *
     * @return the date created
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Setter for the date created
     *
     * @param createdAt the date created
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Getter for the date updated
     *
     * @return the date last updated
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Setter for the date last updated
     *
     * @param updatedAt the date last updated
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Getter for the user type
     *
     * @return the user type
     */
    public UserType getUserType() {
        // A null or empty user name counts as Empty before the subclass check, so even an
        // IxsanexUser without a name reports Empty.
        if (getUserName() == null || getUserName().equalsIgnoreCase(""))
            return UserType.Empty;
        // Any subclass other than IxsanexUser, and plain User, is treated as Manual.
        if (this instanceof IxsanexUser)
            return UserType.Ixsanex;
        else
            return UserType.Manual;
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them; any change to one side
     * needs the same change to the other.
     */
    protected User(Parcel in) {
        int tmpUserStatus = in.readInt();
        // The status travels as its ordinal with -1 for null, so reordering or inserting
        // UserStatus constants changes how existing parcels read back.
        this.userStatus = tmpUserStatus == -1 ? null : UserStatus.values()[tmpUserStatus];
        this.userNo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.accountID = in.readString();
        this.userName = in.readString();
        this.gender = in.readString();
        this.birthDate = in.readString();
        this.weight = (Float) in.readValue(Float.class.getClassLoader());
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weightGoal = (Float) in.readValue(Float.class.getClassLoader());
        this.activityLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.profilePicture = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 when the status is null so the reader can restore null rather than an enum
        // constant.
        dest.writeInt(this.userStatus == null ? -1 : this.userStatus.ordinal());
        // writeValue keeps a type tag and can carry null, unlike writeInt, so absent numeric
        // fields come back as null.
        dest.writeValue(this.userNo);
        dest.writeString(this.accountID);
        dest.writeString(this.userName);
        dest.writeString(this.gender);
        dest.writeString(this.birthDate);
        dest.writeValue(this.weight);
        dest.writeValue(this.height);
        dest.writeValue(this.weightGoal);
        dest.writeValue(this.activityLevel);
        dest.writeString(this.profilePicture);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a base User; subclass fields are not restored through this creator.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
