/*
 * Marks a scale user as a manual user by its type alone. It adds no fields and parcels exactly as
 * User does, and its own CREATOR makes it come back as this subclass.
 */
package ixsanex.app.base.model.user;

import ixsanex.app.base.model.User;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scale user without an app account (a family member weighing on the shared scale). It is known
 * to the server by its account ID and to the scale by its user number; all profile fields come
 * from User.
 */
public class ManualUser extends User implements Parcelable {

    public ManualUser() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only User's fields are written, so a ManualUser parcel has exactly User's layout.
        super.writeToParcel(dest, flags);
    }

    protected ManualUser(Parcel in) {
        // Reads what User wrote; nothing more follows in the parcel.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike User.CREATOR, this rebuilds a ManualUser, so an instanceof check still holds after the
     * object travels through a Bundle.
     */
    public static final Creator<ManualUser> CREATOR = new Creator<ManualUser>() {
        @Override
        public ManualUser createFromParcel(Parcel source) {
            return new ManualUser(source);
        }

        @Override
        public ManualUser[] newArray(int size) {
            return new ManualUser[size];
        }
    };
}
