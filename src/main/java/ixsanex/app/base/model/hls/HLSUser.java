/*
 * Extends IxsanexUser with one institution name and keeps it across Parcel round trips by
 * appending it after whatever IxsanexUser writes.
 */
package ixsanex.app.base.model.hls;

import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IxsanexUser with an added institution name.
 */
public class HLSUser extends IxsanexUser implements Parcelable {

    private String institutionName;

    public HLSUser() {
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.institutionName);
    }

    /**
     * super(in) must run first so that the IxsanexUser fields are consumed before institutionName,
     * which is the last value writeToParcel adds.
     */
    protected HLSUser(Parcel in) {
        super(in);
        this.institutionName = in.readString();
    }

    /**
     * CREATOR returns HLSUser, so parcels written by this class rebuild as HLSUser rather than as
     * its parent.
     */
    public static final Creator<HLSUser> CREATOR = new Creator<HLSUser>() {
        @Override
        public HLSUser createFromParcel(Parcel source) {
            return new HLSUser(source);
        }

        @Override
        public HLSUser[] newArray(int size) {
            return new HLSUser[size];
        }
    };
}
