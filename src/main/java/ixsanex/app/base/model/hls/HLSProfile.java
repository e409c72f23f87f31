/*
 * Holds a profile's identifiers, institution details, activation key, token and status, and
 * flattens them to an Android Parcel and back. It has no superclass state, so writeToParcel writes
 * only these six values. The Parcel constructor, called from CREATOR, reads them in the same
 * order, so a new field must go at the same position in both.
 */
package ixsanex.app.base.model.hls;

import ixsanex.app.base.model.enummodel.HLSStatus;

import android.os.Parcel;
import android.os.Parcelable;

public class HLSProfile implements Parcelable {

    private String profileID;
    private String institutionID;
    private String institutionName;
    private String activationKey;
    private String tokenID;
    private HLSStatus userStatus;

    public HLSProfile() {
    }


    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getInstitutionID() {
        return institutionID;
    }

    public void setInstitutionID(String institutionID) {
        this.institutionID = institutionID;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public HLSStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(HLSStatus userStatus) {
        this.userStatus = userStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so any of the string fields may be unset when written and
        // comes back as null.
        dest.writeString(this.profileID);
        dest.writeString(this.institutionID);
        dest.writeString(this.institutionName);
        dest.writeString(this.activationKey);
        dest.writeString(this.tokenID);
        // The status goes out as its HLSStatus ordinal, or -1 when null. The constructor maps -1
        // back to null and any other value n to values()[n], so the enum's declaration order is
        // part of the parcel format.
        dest.writeInt(this.userStatus == null ? -1 : this.userStatus.ordinal());
    }

    protected HLSProfile(Parcel in) {
        this.profileID = in.readString();
        this.institutionID = in.readString();
        this.institutionName = in.readString();
        this.activationKey = in.readString();
        this.tokenID = in.readString();
        int tmpUserStatus = in.readInt();
        this.userStatus = tmpUserStatus == -1 ? null : HLSStatus.values()[tmpUserStatus];
    }

    public static final Creator<HLSProfile> CREATOR = new Creator<HLSProfile>() {
        @Override
        public HLSProfile createFromParcel(Parcel source) {
            return new HLSProfile(source);
        }

        @Override
        public HLSProfile[] newArray(int size) {
            return new HLSProfile[size];
        }
    };
}
