/*
 * Stores the on/off setting and display name for one notification source named by a
 * NotificationType, keyed through the local ID from DeviceData. The type constructor derives the
 * name and local ID from the enum, and getNotificationType can recover the type from the local ID
 * alone. The type and the ID therefore agree only while local IDs follow the ordinal-plus-one
 * rule. The object crosses components as an Android Parcel.
 */
package ixsanex.app.base.model.tracker;

import ixsanex.app.base.model.DeviceData;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData extends DeviceData implements android.os.Parcelable {

    private NotificationType notificationType;
    private Integer enabled;
    private String name;

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * When no type is held, the 1-based local ID picks the constant: "3" gives values()[2], which
     * is SMS. A non-numeric or out-of-range ID throws.
     */
    public NotificationType getNotificationType() {
        if (notificationType == null) {
            return NotificationType.values()[Integer.parseInt(getLocalID()) - 1];
        } else {
            return notificationType;
        }
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public NotificationData() {
    }

    /**
     * New entries start disabled (enabled = 0) and take the long name of the enum. The local ID is
     * the ordinal plus one, so Email becomes "2".
     */
    public NotificationData(NotificationType notificationType) {
        this.notificationType = notificationType;
        this.name = notificationType.getLongName();
        this.enabled = 0;
        setLocalID(String.valueOf(notificationType.ordinal() + 1));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The type is written as its ordinal, with -1 for null, and read back through
        // NotificationType.values(), so the constant order must not differ between writer and
        // reader.
        dest.writeInt(this.notificationType == null ? -1 : this.notificationType.ordinal());
        dest.writeString(this.name);
        dest.writeValue(this.enabled);
    }

    protected NotificationData(Parcel in) {
        super(in);
        int tmpNotificationType = in.readInt();
        this.notificationType = tmpNotificationType == -1 ? null : NotificationType.values()[tmpNotificationType];
        this.name = in.readString();
        this.enabled = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationData> CREATOR = new Parcelable.Creator<NotificationData>() {
        public NotificationData createFromParcel(Parcel source) {
            return new NotificationData(source);
        }

        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    /**
     * Ignores instance state. It maps a 1-based position to the apiIndex of the NotificationType
     * at ordinal position - 1, so 4 gives 7. Any position outside 1 to 7 gives -1.
     */
    public int getPosition(int position) {
        switch (position - 1) {
            case 0: // Phone
                return 0;
            case 1: // Email
                return 2;
            case 2: // SMS
                return 1;
            case 3: // Whatsapp
                return 7;
            case 4: // LINE
                return 6;
            case 5: // QQ
                return 3;
            case 6: // WeChat
                return 4;
            default:
                return -1;
        }
    }
}
