/*
 * Holds one challenge participant's identifiers, user name and organisation hierarchy string, and
 * flattens them to an Android Parcel and back. writeToParcel and the protected Parcel constructor
 * walk the four fields in the same order, because a Parcel is read back by position with no field
 * names. CREATOR rebuilds instances and sized arrays for the Android runtime.
 */
package ixsanex.app.base.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

public class Individual implements Parcelable
{
    private Integer individualID;
    private Integer ixsanexUserID;
    private String userName;
    private String orgHierarchy;

    public Individual()
    {
    }

    public Integer getIndividualID()
    {
        return individualID;
    }

    public void setIndividualID(Integer individualID)
    {
        this.individualID = individualID;
    }

    public Integer getIxsanexUserID()
    {
        return ixsanexUserID;
    }

    public void setIxsanexUserID(Integer ixsanexUserID)
    {
        this.ixsanexUserID = ixsanexUserID;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getOrgHierarchy()
    {
        return orgHierarchy;
    }

    public void setOrgHierarchy(String orgHierarchy)
    {
        this.orgHierarchy = orgHierarchy;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The two Integer IDs go through writeValue rather than writeInt so that null stays
        // distinct from any number. The strings use writeString, which also carries null.
        dest.writeValue(this.individualID);
        dest.writeValue(this.ixsanexUserID);
        dest.writeString(this.userName);
        dest.writeString(this.orgHierarchy);
    }

    protected Individual(Parcel in)
    {
        this.individualID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ixsanexUserID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userName = in.readString();
        this.orgHierarchy = in.readString();
    }

    public static final Creator<Individual> CREATOR = new Creator<Individual>()
    {
        @Override
        public Individual createFromParcel(Parcel source)
        {
            return new Individual(source);
        }

        @Override
        public Individual[] newArray(int size)
        {
            return new Individual[size];
        }
    };
}
