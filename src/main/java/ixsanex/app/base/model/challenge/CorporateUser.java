/*
 * Carries corporate membership fields for a user and moves them through an Android Parcel on top
 * of the fields the IxsanexUser parent writes. writeToParcel lets the parent write first, and the
 * Parcel constructor lets the parent read first. Both then handle serviceID, orgHierarchy and
 * corpParticipant in the same order, so the two lists must stay aligned. CREATOR is what the
 * Android runtime calls to rebuild instances.
 */
package ixsanex.app.base.model.challenge;

import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable user that adds corporate fields after the fields written by IxsanexUser.
 */
public class CorporateUser extends IxsanexUser implements Parcelable
{
    private Integer serviceID;
    private String orgHierarchy;
    private Boolean corpParticipant;

    public CorporateUser()
    {
    }

    public Integer getServiceID()
    {
        return serviceID;
    }

    public void setServiceID(Integer serviceID)
    {
        this.serviceID = serviceID;
    }

    public String getOrgHierarchy()
    {
        return orgHierarchy;
    }

    public void setOrgHierarchy(String orgHierarchy)
    {
        this.orgHierarchy = orgHierarchy;
    }

    public Boolean getCorpParticipant()
    {
        return corpParticipant;
    }

    public void setCorpParticipant(Boolean corpParticipant)
    {
        this.corpParticipant = corpParticipant;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // writeValue tags each value with its type, so a null serviceID or corpParticipant
        // survives the round trip and reads back as null.
        dest.writeValue(this.serviceID);
        dest.writeString(this.orgHierarchy);
        dest.writeValue(this.corpParticipant);
    }

    protected CorporateUser(Parcel in)
    {
        super(in);
        this.serviceID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.orgHierarchy = in.readString();
        this.corpParticipant = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<CorporateUser> CREATOR = new Creator<CorporateUser>()
    {
        @Override
        public CorporateUser createFromParcel(Parcel source)
        {
            return new CorporateUser(source);
        }

        @Override
        public CorporateUser[] newArray(int size)
        {
            return new CorporateUser[size];
        }
    };
}
