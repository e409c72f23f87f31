/*
 * Carries an error from where it arises to the screen, possibly inside an Intent or Bundle as a
 * Parcelable. writeToParcel writes the two strings, and the Parcel constructor, reached through
 * CREATOR, reads them back.
 */
package com.ixsanex.ixsanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error passed from controllers and Bluetooth managers to the screens. status holds either a
 * numeric code as text (for example "113" for a sync refused at midnight) or, for errors shown
 * in a dialog, the dialog title; message holds the text to show.
 */
public class ErrorInfo implements Parcelable {

    private String status;
    private String message;

    public ErrorInfo(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Reads in the same order that writeToParcel writes, status then message. If only one side
     * changes, the two fields swap.
     */
    protected ErrorInfo(Parcel in) {
        status = in.readString();
        message = in.readString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{status=" + status + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
    }

    /**
     * The platform finds this static field by name when unparcelling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(in);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
