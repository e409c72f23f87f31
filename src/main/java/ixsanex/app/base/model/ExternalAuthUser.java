/*
 * Holds an external sign-in identity as two strings, an auth ID and a method name, and lets
 * Android pass it between components as a Parcel. writeToParcel writes authID then authMethod, and
 * the protected Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package ixsanex.app.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalAuthUser implements Parcelable {
    private String authID;
    private String authMethod;

    public String getAuthID() {
        return authID;
    }

    public void setAuthID(String authID) {
        this.authID = authID;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.authID);
        dest.writeString(this.authMethod);
    }

    public ExternalAuthUser() {
    }

    public ExternalAuthUser(String authID, String authMethod) {
        this.authID = authID;
        this.authMethod = authMethod;
    }

    protected ExternalAuthUser(Parcel in) {
        this.authID = in.readString();
        this.authMethod = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray when it needs a typed
     * array of them.
     */
    public static final Parcelable.Creator<ExternalAuthUser> CREATOR = new Parcelable.Creator<ExternalAuthUser>() {
        @Override
        public ExternalAuthUser createFromParcel(Parcel source) {
            return new ExternalAuthUser(source);
        }

        @Override
        public ExternalAuthUser[] newArray(int size) {
            return new ExternalAuthUser[size];
        }
    };
}
