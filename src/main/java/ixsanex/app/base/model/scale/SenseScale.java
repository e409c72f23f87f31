/*
 * Extends the Scale bean with the pairing password and the scale's user list. Parceling appends
 * both after Scale's own fields, and the Parcel constructor reads them back in that order after
 * super(in). In JSON the list is mapped through one annotated field.
 */
package ixsanex.app.base.model.scale;

import ixsanex.app.base.model.User;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared body-composition scale. Besides the Scale fields it keeps the pairing password the
 * scale handed out and the users stored on it (the account owner as an IxsanexUser, family members
 * as ManualUsers). In JSON the users travel under "senseUsers", as IxsanexDeviceAdapter writes them.
 */
public class SenseScale extends Scale implements Parcelable, Cloneable {

    private String password;

    /**
     * Gson reads "senseUsers" or "users", but always writes "senseUsers".
     */
    @SerializedName(value = "senseUsers", alternate = {"users"})
    private List<User> users;

    public SenseScale() {
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Scale's fields go first, so reading must call super(in) before reading password and
        // users.
        super.writeToParcel(dest, flags);
        dest.writeString(this.password);
        dest.writeList(this.users);
    }

    protected SenseScale(Parcel in) {
        super(in);
        this.password = in.readString();
        // readList fills an existing list, so one is created first; a list written as null
        // therefore comes back empty, not null.
        this.users = new ArrayList<>();
        // Each element comes back through the CREATOR of its own written class, so ManualUser
        // entries come back as ManualUser.
        in.readList(this.users, User.class.getClassLoader());
    }

    public static final Creator<SenseScale> CREATOR = new Creator<SenseScale>() {
        @Override
        public SenseScale createFromParcel(Parcel source) {
            return new SenseScale(source);
        }

        @Override
        public SenseScale[] newArray(int size) {
            return new SenseScale[size];
        }
    };
}
