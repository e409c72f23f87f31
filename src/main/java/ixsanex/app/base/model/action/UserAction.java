/*
 * Parcelable base for a user action. The type and date are written as an ordinal and a string, and
 * the protected Parcel constructor reads them back in the same order. Subclasses call that
 * constructor before reading their own fields.
 */
package ixsanex.app.base.model.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Something the user did at a point in time (log in, pair a device, start sleeping...). Subclasses
 * add what the action concerns, e.g. IxsanexDeviceAction adds the device.
 */
public class UserAction implements Parcelable {

    /**
     * What kind of action this is.
     */
    protected UserActionType actionType;

    /**
     * When the action happened, as a date string.
     */
    protected String actionDate;

    public UserAction() {
    }

    public UserAction(UserActionType actionType, String actionDate) {
        this.actionType = actionType;
        this.actionDate = actionDate;
    }

    public UserActionType getActionType() {
        return actionType;
    }

    public void setActionType(UserActionType actionType) {
        this.actionType = actionType;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null type; real ordinals start at 0, so the two cannot clash.
        dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
        dest.writeString(this.actionDate);
    }

    protected UserAction(Parcel in) {
        int tmpActionType = in.readInt();
        // The int indexes UserActionType.values() directly, so the writer and the reader must see
        // the same constant order.
        this.actionType = tmpActionType == -1 ? null : UserActionType.values()[tmpActionType];
        this.actionDate = in.readString();
    }

    public static final Parcelable.Creator<UserAction> CREATOR = new Parcelable.Creator<UserAction>() {
        @Override
        public UserAction createFromParcel(Parcel source) {
            // Always builds a plain UserAction, so a subclass needs its own CREATOR to come back
            // as its own class.
            return new UserAction(source);
        }

        @Override
        public UserAction[] newArray(int size) {
            return new UserAction[size];
        }
    };
}
