/*
 * Parcelable, cloneable bean for one tracker option. The type field may be empty, and
 * getUserOptionsType then derives the type from the numeric local ID held by DeviceData.
 * Parceling, however, writes only the stored field, with -1 for null.
 */
package ixsanex.app.base.model.user;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tracker display or behaviour setting (a UserOptionsType): whether it is on, and an optional
 * value such as the wrist for wrist raise. The local ID holds the type's ordinal plus one, as the
 * default list in IxsanexPreferenceManager numbers them.
 */
public class UserOption extends DeviceData implements Parcelable, Cloneable {

    private UserOptionsType userOptionsType;
    private String name;
    /**
     * Boxed, so an option whose flag was never set holds null rather than 0.
     */
    private Integer enabled;
    private String value;

    public UserOption() {
    }

    /**
     * The type is cleared before the options are sent to the server, so a list read back from the
     * server carries none; it is then recovered from the local ID, e.g. "6" gives WristRaise.
     */
    public UserOptionsType getUserOptionsType() {
        // The stored type wins whenever it is set; the local ID is consulted only when the field
        // is null.
        if (userOptionsType == null && getLocalID() != null) {
            // IDs count from 1, so "1" gives index 0, the first type.
            int index = Integer.parseInt(getLocalID()) - 1;
            // A local ID of "0" gives -1, and one past the last type gives values().length; both
            // fail this check, and the method returns the null field.
            if (index >= 0 && index < UserOptionsType.values().length) {
                return UserOptionsType.values()[index];
            }
        }
        return userOptionsType;
    }

    public void setUserOptionsType(UserOptionsType userOptionsType) {
        this.userOptionsType = userOptionsType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A field-by-field copy; all fields are immutable values, so the copy can be edited without
     * touching the original.
     */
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
        super.writeToParcel(dest, flags);
        // Writes the field, not the value getUserOptionsType would derive, so an option with only
        // a local ID keeps a null type in the parcel and derives it again after reading.
        dest.writeInt(this.userOptionsType == null ? -1 : this.userOptionsType.ordinal());
        dest.writeString(this.name);
        dest.writeValue(this.enabled);
        dest.writeString(this.value);
    }

    protected UserOption(Parcel in) {
        super(in);
        int tmpType = in.readInt();
        // The int indexes UserOptionsType.values() directly, mirroring the write above.
        this.userOptionsType = tmpType == -1 ? null : UserOptionsType.values()[tmpType];
        this.name = in.readString();
        this.enabled = (Integer) in.readValue(Integer.class.getClassLoader());
        this.value = in.readString();
    }

    public static final Parcelable.Creator<UserOption> CREATOR = new Parcelable.Creator<UserOption>() {
        @Override
        public UserOption createFromParcel(Parcel source) {
            return new UserOption(source);
        }

        @Override
        public UserOption[] newArray(int size) {
            return new UserOption[size];
        }
    };
}
